/*
 * Offers an item to a buyer, with a dna id and an amount. The wire order is dnaId, itemId,
 * buyerId, then amount, which differs from the field order. read, write and copyFrom all follow
 * the wire order.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Sell extends Message {
	public long buyerId;
	public long itemId;
	public short dnaId;
	public byte amount;

	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		dnaId = in.readShort();
		itemId = in.readLong();
		buyerId = in.readLong();
		amount = in.readByte();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeShort(dnaId);
		out.writeLong(itemId);
		out.writeLong(buyerId);
		out.writeByte(amount);
	}

	public void copyFrom(Sell src) {
		this.dnaId = src.dnaId;
		this.itemId = src.itemId;
		this.buyerId = src.buyerId;
		this.amount = src.amount;
	}
}
