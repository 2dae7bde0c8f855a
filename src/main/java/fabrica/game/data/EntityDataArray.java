/*
 * Array of EntityData with a count-prefixed wire format. It writes an int count followed by each
 * entity through writeData, and read fills the array back from the same layout.
 */
package fabrica.game.data;

import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.List;

import java.io.IOException;

public class EntityDataArray extends List<EntityData> {

    @Override
    protected EntityData[] createArray(int size) {
        return new EntityData[size];
    }

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        // Clears first, so reading into an array that is reused replaces its contents instead of
        // adding to them.
        clear();

        int childCount = in.readInt();
        for (int i = 0; i < childCount; i++) {
            try {
                EntityData item = new EntityData();
                item.readData(in, version);
                add(item);
            } catch (ArrayIndexOutOfBoundsException | IOException e) {
                // Wraps the failure with the index and the expected count, so a failure in a deep
                // tree shows which entry went wrong.
                throw new IOException("Unable to read entity at " + i + " of " + childCount, e);
            }
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            items[i].writeData(out);
        }
    }
}
