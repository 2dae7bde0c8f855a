package org.bespin.enet;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the ENet JNI wrapper's host (the wrapper and its native libenet are not served by any
 * registry). It carries the same calls over TCP on this machine's network stack: a host made on a
 * port listens there, connect opens a connection to another host, and service hands out the
 * connects, disconnects and packets of its peers in arrival order. Each packet travels as
 * [byte channel][int length][bytes]. Bandwidth limits are not applied.
 */
public class Host {
	final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
	final Set<Peer> peers = ConcurrentHashMap.newKeySet();
	private final int peerCount;
	private ServerSocket listener;

	/**
	 * The wrapper loads its native library here; this stand-in has none to load.
	 */
	public static void initDeskop() {
	}

	/**
	 * A host made on port 0 takes no incoming peers (a client); any other port is listened on.
	 */
	public Host(InetSocketAddress address, int peerCount, int channelLimit, int incomingBandwidth, int outgoingBandwidth) throws EnetException {
		this.peerCount = peerCount;
		if (address.getPort() == 0) {
			return;
		}
		try {
			listener = new ServerSocket();
			listener.bind(address);
		} catch (IOException e) {
			throw new EnetException(e);
		}
		Thread accepter = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Socket socket = listener.accept();
						if (peers.size() >= Host.this.peerCount) {
							socket.close();
						} else {
							new Peer(Host.this, socket);
						}
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "Enet Host " + address.getPort());
		accepter.setDaemon(true);
		accepter.start();
	}

	public Peer connect(InetSocketAddress address, int channelCount, int data) throws EnetException {
		try {
			Socket socket = new Socket();
			socket.connect(address, 5000);
			return new Peer(this, socket);
		} catch (IOException e) {
			throw new EnetException(e);
		}
	}

	/**
	 * Waits up to timeout milliseconds for the next event; null when none came.
	 */
	public Event service(int timeout) throws EnetException {
		try {
			return events.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new EnetException(e);
		}
	}
}
