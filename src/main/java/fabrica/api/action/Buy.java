/*
 * Purchase request sent as the dna id, the price tag index, the amount, then the buy type.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Buy extends Message {
	public short dnaId;
	public byte priceTagIndex;
	public byte amount;
	public Type buyType = Type.Normal;

	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		dnaId = in.readShort();
		priceTagIndex = in.readByte();
		amount = in.readByte();
		// The type travels as its enum ordinal, with Normal as 0 and PlayerLevel as 1. Reordering
		// Type changes what the byte means, and a byte past the last ordinal throws
		// ArrayIndexOutOfBoundsException.
		buyType = Type.values()[in.readByte()];
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeShort(dnaId);
		out.writeByte(priceTagIndex);
		out.writeByte(amount);
		out.writeByte(buyType.ordinal());
	}

	public void copyFrom(Buy src) {
		this.dnaId = src.dnaId;
		this.priceTagIndex = src.priceTagIndex;
		this.amount = src.amount;
		this.buyType = src.buyType;
	}
	
	public enum Type {
		Normal, PlayerLevel;
	}
}
