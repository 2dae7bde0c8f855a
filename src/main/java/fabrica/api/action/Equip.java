/*
 * Names an item, its parent, a destination id and slot, and a carry flag. The wire order is
 * parentId, itemId, toId, carry, then toSlot, and read and write must match it. copyFrom copies
 * all five fields.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Equip extends Message {
	public long parentId, itemId;
	public long toId;
	public boolean carry;
	public byte toSlot;

	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		parentId = in.readLong();
		itemId = in.readLong();
		toId = in.readLong();
		carry = in.readBoolean();
		toSlot = in.readByte();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeLong(parentId);
		out.writeLong(itemId);
		out.writeLong(toId);
		out.writeBoolean(carry);
		out.writeByte(toSlot);
	}

	public void copyFrom(Equip src) {
		this.parentId = src.parentId;
		this.itemId = src.itemId;
		this.toId = src.toId;
		this.carry = src.carry;
		this.toSlot = src.toSlot;
	}
}
