/*
 * Describes one action on a target entity. action holds one of the byte codes below, and parentId
 * is a second entity id. On the wire the fields go as targetId, parentId, then action, and read
 * and write must keep that order.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Act extends Message {
	/**
	 * Codes start at 1, so a default-constructed Act has action 0, which matches none of them.
	 */
	public static final byte OpenContainer = 1;
	public static final byte CloseContainer = 2;
	public static final byte Consume = 3;
	public static final byte Strip = 4;
	public static final byte Switch = 5;
	public static final byte Rotate = 6;
	public static final byte Talk = 7;
	public static final byte Apply = 8;
	public static final byte Remove = 9;
	public static final byte Improve = 10;
	public static final byte Link = 11;
	public static final byte Resurrect = 12;
	public static final byte Reload = 13;
	public static final byte Teleport = 14;
	public static final byte Respawn = 15;
	public static final byte Collect = 16;
	public static final byte Disassemble = 17;
	public static final byte ActivateWave = 18;
	public static final byte Travel = 19;
	public static final byte FixArea = 20;
	public static final byte SpendClassPoints = 21;
	public static final byte ResetClassPoints = 22;

	public long targetId;
	public long parentId;
	public byte action;

	public Act(long targetId, long parentId, byte action) {
		this.targetId = targetId;
		this.parentId = parentId;
		this.action = action;
	}

	public Act() {}

	/**
	 * Reads two longs and then a byte, in the same order write emits them. Reordering either side
	 * breaks the format.
	 */
	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		targetId = in.readLong();
		parentId = in.readLong();
		action = in.readByte();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeLong(targetId);
		out.writeLong(parentId);
		out.writeByte(action);
	}

	/**
	 * Copies all three fields so that an existing instance takes another's values without a new
	 * allocation.
	 */
	public void copyFrom(Act src) {
		this.targetId = src.targetId;
		this.parentId = src.parentId;
		this.action = src.action;
	}
}
