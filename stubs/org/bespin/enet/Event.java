package org.bespin.enet;

/**
 * Stand-in for the ENet JNI wrapper's event: what Host.service returns, one connect, disconnect or
 * received packet from one peer.
 */
public class Event {
	public enum Type {
		Connect, Disconnect, Receive
	}

	private final Type type;
	private final Peer peer;
	private final Packet packet;

	Event(Type type, Peer peer, Packet packet) {
		this.type = type;
		this.peer = peer;
		this.packet = packet;
	}

	public Type type() {
		return type;
	}

	public Peer peer() {
		return peer;
	}

	public Packet packet() {
		return packet;
	}
}
