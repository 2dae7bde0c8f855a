/*
 * Pairs a marker entity id with a recipe index byte, sent as a long followed by a byte. copyFrom
 * overwrites both fields from another instance.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Build extends Message {
	public long markerId;
	public byte recipeIndex;

	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		markerId = in.readLong();
		recipeIndex = in.readByte();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeLong(markerId);
		out.writeByte(recipeIndex);
	}

	public void copyFrom(Build src) {
		this.markerId = src.markerId;
		this.recipeIndex = src.recipeIndex;
	}
}
