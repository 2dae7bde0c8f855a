/*
 * Describes one map marker as a network message: its type (one of the four byte constants), its
 * position, dnaId and tag. set updates type, dnaId and position together and reports whether any
 * of them changed. lastModified is transient and neither read nor written.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class MapMark extends Message
{
    public static final byte StaticMarker = 0;
    public static final byte ClanMemberMarker = 1;
    public static final byte PlayerMarker = 2;
    public static final byte QuestMarker = 3;

    public transient long lastModified;

    public byte type;
    public short x;
    public short y;
    public short dnaId;
    public String tag;

    @Override
    public void read(MessageInputStream in, short version) throws IOException
    {
        type = in.readByte();
        x = in.readShort();
        y = in.readShort();
        dnaId = in.readShort();
        tag = in.readUTF();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException
    {
        out.writeByte(type);
        out.writeShort(x);
        out.writeShort(y);
        out.writeShort(dnaId);
        // A null tag goes out as an empty string, and read keeps it as empty rather than null.
        out.writeUTF(tag == null ? "" : tag);
    }
    
    public boolean set(byte type, short dnaId, short x, short y)
    {
        // Computed before the assignments, so it compares against the old values; tag is not part
        // of the check.
        boolean updated =
                this.type != type
             || this.dnaId != dnaId
             || this.x != x
             || this.y != y;

        this.type = type;
        this.dnaId = dnaId;
        this.x = x;
        this.y = y;

        return updated;
    }
}
