/*
 * Names an attack target, a modifier id and a slot. The message goes out as two longs followed by
 * a byte, in the order read and write share. copyFrom copies all three fields onto an existing
 * instance.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Attack extends Message {
	public long targetId;
	public long modifierId;
	public byte slot;

	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		targetId = in.readLong();
		modifierId = in.readLong();
		slot = in.readByte();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeLong(targetId);
		out.writeLong(modifierId);
		out.writeByte(slot);
	}

	public void copyFrom(Attack src) {
		this.targetId = src.targetId;
		this.modifierId = src.modifierId;
		this.slot = src.slot;
	}
}
