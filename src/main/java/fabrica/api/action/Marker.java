/*
 * Carries a recipe dna id and index, an x and y position and a rotation.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Marker extends Message {
	public short recipeDnaId;
	public byte recipeIndex;
	public short rotation;
	public float toX, toY;

	/**
	 * The wire order differs from the field order: rotation comes last, after the two floats.
	 * read, write and any peer must all use this order.
	 */
	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		recipeDnaId = in.readShort();
		recipeIndex = in.readByte();
		toX = in.readFloat();
		toY = in.readFloat();
		rotation = in.readShort();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeShort(recipeDnaId);
		out.writeByte(recipeIndex);
		out.writeFloat(toX);
		out.writeFloat(toY);
		out.writeShort(rotation);
	}

	public void copyFrom(Marker src) {
		this.recipeDnaId = src.recipeDnaId;
		this.recipeIndex = src.recipeIndex;
		this.toX = src.toX;
		this.toY = src.toY;
		this.rotation = src.rotation;
	}
}
