package org.bespin.enet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the ENet JNI wrapper's peer: one TCP connection of a Host (see Host). A thread reads
 * its packets into the host's events; the end of the connection, from either side, is one
 * Disconnect event.
 */
public class Peer implements Runnable {
	private static final int PING_CHANNEL = 255;
	private final Host host;
	private final Socket socket;
	private final DataOutputStream out;
	private final InetSocketAddress address;
	private final AtomicBoolean closed = new AtomicBoolean();

	Peer(Host host, Socket socket) throws IOException {
		this.host = host;
		this.socket = socket;
		socket.setTcpNoDelay(true);
		this.address = (InetSocketAddress) socket.getRemoteSocketAddress();
		this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		host.peers.add(this);
		host.events.add(new Event(Event.Type.Connect, this, null));
		Thread reader = new Thread(this, "Enet Peer " + address);
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				int channel = in.readUnsignedByte();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (channel != PING_CHANNEL) {
					host.events.add(new Event(Event.Type.Receive, this, new Packet(data)));
				}
			}
		} catch (IOException e) {
			close();
		}
	}

	/**
	 * Writes the packet at once; TCP keeps every packet reliable and in order on every channel.
	 */
	public void send(int channel, Packet packet) throws EnetException {
		try {
			synchronized (out) {
				out.writeByte(channel);
				out.writeInt(packet.data.length);
				out.write(packet.data);
				out.flush();
			}
		} catch (IOException e) {
			close();
			throw new EnetException(e);
		}
	}

	/**
	 * Sends an empty packet that the other side drops; a dead connection ends the peer.
	 */
	public void ping() {
		try {
			send(PING_CHANNEL, new Packet(new byte[0]));
		} catch (EnetException e) {
		}
	}

	public void disconnect(int data) {
		close();
	}

	/**
	 * Packets are written when sent, so none is left queued: the peer ends at once.
	 */
	public void disconnectLater(int data) {
		close();
	}

	public InetSocketAddress address() throws UnknownHostException {
		return address;
	}

	private void close() {
		if (closed.compareAndSet(false, true)) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			host.peers.remove(this);
			host.events.add(new Event(Event.Type.Disconnect, this, null));
		}
	}
}
