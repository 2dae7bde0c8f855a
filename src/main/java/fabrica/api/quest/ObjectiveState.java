/*
 * Tracks a player's progress on one objective by its id and completed amount, with an optional DNA
 * id.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class ObjectiveState extends Message {
    public byte id;
    public short amountCompleted;
    public byte status;
    public short dnaId;

    public ObjectiveState() {
    }

    /**
     * Starts progress at zero for the given objective, taking only its id.
     */
    public ObjectiveState(Objective objective) {
        id = objective.id;
        amountCompleted = 0;
        dnaId = 0;
    }

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        id = in.readByte();
        amountCompleted = in.readShort();
        // Data from version 32 or earlier has no DNA id, so dnaId keeps its current value; write
        // always emits it.
        if (version > 32) {
            dnaId = in.readShort();
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(id);
        out.writeShort(amountCompleted);
        out.writeShort(dnaId);
    }

    public void copyFrom(ObjectiveState src) {
        id = src.id;
        amountCompleted = src.amountCompleted;
        dnaId = src.dnaId;
    }
}
