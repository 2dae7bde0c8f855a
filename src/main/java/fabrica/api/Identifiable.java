/*
 * Carries a single long id, written and read as one long. The no-argument constructor leaves id at
 * 0 until read fills it.
 */
package fabrica.api;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public final class Identifiable extends Message {
	public long id;

	public Identifiable() {}
	public Identifiable(long id) {
		this.id = id;
	}

	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		id = in.readLong();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeLong(id);
	}
}
