/*
 * Encodes one reward: its type as an enum ordinal, amount and chance, and a DNA id only for Item
 * rewards.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Reward extends Message {
    public static enum Type {
        None,
        GameCredit,
        PremiumCredit,
        Item,
        Xp,
    }

    public Type type;
    public short amount = 0;
    public byte chance = 0;
    /**
     * Stays -1 unless the type is Item, since other types never carry it on the wire.
     */
    public short dnaId = -1;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        type = Type.values()[in.readByte()];
        amount = in.readShort();
        chance = in.readByte();
        // Reader and writer must agree on this branch: an Item reward takes 6 bytes, any other
        // type 4.
        if (type == Type.Item)
            dnaId = in.readShort();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(type.ordinal());
        out.writeShort(amount);
        out.writeByte(chance);
        if (type == Type.Item)
            out.writeShort(dnaId);
    }
}
