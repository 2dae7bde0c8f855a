/*
 * Sends a single quest id as a short; read and write handle only that one field, so it is the
 * whole wire payload.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class QuestInit extends Message {
    public short questId;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        questId = in.readShort();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeShort(questId);
    }
}
