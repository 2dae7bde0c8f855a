/*
 * Serializes one spawn entry of an objective as a byte range, then a short amount and a short DNA
 * id, read and written in that same order.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class ObjectiveSpawn extends Message {
    public byte range = 0;
    public short amount = 0;
    public short dnaId = 0;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        range = in.readByte();
        amount = in.readShort();
        dnaId = in.readShort();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(range);
        out.writeShort(amount);
        out.writeShort(dnaId);
    }
}
