/*
 * Attaches a text label to a target entity, sent as a long id followed by a UTF string.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class EntityLabel extends Message {
	public long targetId;
	public String label;

	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		targetId = in.readLong();
		label = in.readUTF();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeLong(targetId);
		// A null label goes out as empty text, so a reader receives an empty string rather than
		// null.
		out.writeUTF(label == null ? "" : label);
	}

	public void copyFrom(EntityLabel src) {
		this.targetId = src.targetId;
		this.label = src.label;
	}
}
