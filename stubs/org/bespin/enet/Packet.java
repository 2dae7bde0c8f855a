package org.bespin.enet;

import java.nio.ByteBuffer;
import java.util.EnumSet;

/**
 * Stand-in for the ENet JNI wrapper's packet: a copy of the bytes between the buffer's position and
 * limit, so the caller may reuse its buffer at once.
 */
public class Packet {
	public enum Flag {
		RELIABLE, UNSEQUENCED
	}

	final byte[] data;
	final EnumSet<Flag> flags;

	public Packet(ByteBuffer buffer, EnumSet<Flag> flags) throws EnetException {
		this.data = new byte[buffer.remaining()];
		buffer.duplicate().get(data);
		this.flags = flags;
	}

	Packet(byte[] data) {
		this.data = data;
		this.flags = EnumSet.of(Flag.RELIABLE);
	}

	public ByteBuffer getBytes() throws EnetException {
		return ByteBuffer.wrap(data);
	}
}
