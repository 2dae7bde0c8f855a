/*
 * Wraps an array of quests for transfer, prefixed by a short count with each Quest serialized in
 * place after it.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;
import java.util.Collection;

public class QuestList extends Message {
    public Quest[] items = new Quest[0];

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        // Each quest's read consumes exactly its own bytes, so the next quest starts right after
        // it.
        items = new Quest[in.readShort()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Quest();
            items[i].read(in, version);
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeShort(items.length);
        for (int i = 0; i < items.length; i++) {
            items[i].write(out);
        }
    }

    public void addAll(Collection<Quest> list) {
        // Copies the collection into a fresh array in iteration order, dropping the previous
        // items.
        items = new Quest[list.size()];
        int i = 0;
        for (Quest item : list) {
            items[i] = item;
            i++;
        }
    }
}
