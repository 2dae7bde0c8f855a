/*
 * Growable list of long ids, sent as a short count followed by that many longs. Only the first
 * size slots of items hold values.
 */
package fabrica.api;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public final class IdentifiableList extends Message {
	public long[] items;
	public int size = 0;

	public void add(long item) {
		if ((items == null) || (size >= items.length))
			expandCapacity();

		items[size] = item;
		size += 1;
	}

	private void expandCapacity() {
		// Starts with 8 slots, and each later call adds 8 more, so capacity goes 8, 16, 24.
		if (items == null)
			items = new long[8];
		else {
			long[] newItems = new long[items.length + 8];
			if (size > 0)
				System.arraycopy(items, 0, newItems, 0, items.length);

			items = newItems;
		}
	}


	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		// Resetting size first makes a reused list get overwritten rather than appended to; the
		// existing array is kept.
		this.size = 0;
		final int size = in.readShort();
		for (int i = 0; i < size; i++)
			add(in.readLong());
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeShort(size);
		for (int i = 0; i < size; i++)
			out.writeLong(items[i]);
	}
}
