/*
 * Describes one player for listings: name, level, rank, appearance, DNA, clan and, in newer
 * versions, privilege, public user key, entity type and nickname DNA.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class PlayerInfo extends Message {
    public String name;
    public byte level;
    public byte rank;
    public byte hairType;
    public short dnaId;
    public int clanId;
    public byte privilege;

    public String publicUserKey;
    public byte entityType;

    public short nicknameDnaId;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        name = in.readUTF();
        level = in.readByte();
        rank = in.readByte();
        hairType = in.readByte();
        dnaId = in.readShort();
        clanId = in.readInt();
        // Each later field is gated by the version that introduced it; absent fields keep their
        // previous values, so reading version 30 data leaves publicUserKey, entityType and
        // nicknameDnaId untouched.
        if (version >= 29)
            privilege = in.readByte();
        if (version >= 31) {
            publicUserKey = in.readUTF();
        }
        if (version >= 35) {
            entityType = in.readByte();
        }
        if (version >= 37) {
            nicknameDnaId = in.readShort();
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeByte(level);
        out.writeByte(rank);
        out.writeByte(hairType);
        out.writeShort(dnaId);
        out.writeInt(clanId);
        // write emits every field unconditionally, producing the newest layout whatever the peer's
        // version.
        out.writeByte(privilege);
        out.writeUTF(publicUserKey);
        out.writeByte(entityType);
        out.writeShort(nicknameDnaId);
    }
}
