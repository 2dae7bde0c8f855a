/*
 * Carries an item transfer as a network message: an action code chosen from the byte constants, an
 * amount, the item, source and target ids, and a target position. The read and write methods must
 * keep the same field order, or one side will misread everything after the first difference.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Transfer extends Message {
	public static final byte None = 0;
	public static final byte Drag = 1;
	public static final byte Drop = 2;
	public static final byte Pack = 3;
	public static final byte SendToBackpack = 4;
	public static final byte SendToStash = 5;
	
	public byte action;
	public byte amount;
	public long itemId;
	public long fromId;
	public long toId;
	public long toItemId;
	public float toX;
	public float toY;
	
	/**
	 * Reads the fields in exactly the order write emits them, which is two bytes, four longs and
	 * two floats, for 42 bytes in all.
	 */
	public void read(MessageInputStream in,short version) throws IOException {
		action = in.readByte();
		amount = in.readByte();
		itemId = in.readLong();
		fromId = in.readLong();		
		toId = in.readLong();		
		toItemId = in.readLong();		
		toX = in.readFloat();	
		toY = in.readFloat();	
	}

	public void write(MessageOutputStream out) throws IOException {
		out.writeByte(action);
		out.writeByte(amount);
		out.writeLong(itemId);
		out.writeLong(fromId);
		out.writeLong(toId);
		out.writeLong(toItemId);
		out.writeFloat(toX);
		out.writeFloat(toY);
	}
}
