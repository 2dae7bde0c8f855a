/*
 * Carries a target point, a cancelActions flag and an entity count. They are sent as two floats, a
 * boolean and a short, in the order read and write share.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Move extends Message {
	public float x, y;
	public boolean cancelActions;
	public short entCount;

	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		x = in.readFloat();
		y = in.readFloat();
		cancelActions = in.readBoolean();
		entCount = in.readShort();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeFloat(x);
		out.writeFloat(y);
		out.writeBoolean(cancelActions);
		out.writeShort(entCount);
	}
}
