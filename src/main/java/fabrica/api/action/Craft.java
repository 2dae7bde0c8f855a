/*
 * Asks for a recipe to be crafted. It carries crafter and destination ids, an amount and a
 * premium-credit flag. The destination coordinates are on the wire only when toId is 0.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Craft extends Message {
	public short recipeDnaId;
	public long crafterId;
	public long toId;
	public byte recipeIndex;
	public byte amount;
	public boolean usePremiumCredit;
	public float toX, toY; // Only sent when toId is 0

	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		recipeDnaId = in.readShort();
		crafterId = in.readLong();
		toId = in.readLong();
		recipeIndex = in.readByte();
		amount = in.readByte();
		usePremiumCredit = in.readBoolean();

		// A toId of 0 means a position replaces a destination entity, so two floats follow the
		// flag. Any other toId ends the payload at the flag, and write applies the same test so
		// the two sides stay aligned.
		if (toId == 0) {
			toX = in.readFloat();
			toY = in.readFloat();
		}
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeShort(recipeDnaId);
		out.writeLong(crafterId);
		out.writeLong(toId);
		out.writeByte(recipeIndex);
		out.writeByte(amount);
		out.writeBoolean(usePremiumCredit);

		if (toId == 0) {
			out.writeFloat(toX);
			out.writeFloat(toY);
		}
	}

	public void copyFrom(Craft src) {
		this.recipeDnaId = src.recipeDnaId;
		this.crafterId = src.crafterId;
		this.toId = src.toId;
		this.recipeIndex = src.recipeIndex;
		this.amount = src.amount;
		this.usePremiumCredit = src.usePremiumCredit;
		// Coordinates are copied even when toId is nonzero, although in that case they are never
		// sent.
		this.toX = src.toX;
		this.toY = src.toY;
	}
}
