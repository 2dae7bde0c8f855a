/*
 * Connection implementation over ENet. The constructor binds a local host, connects to the server,
 * and blocks for up to five seconds waiting for the handshake. On success it reports the
 * connection to the listener and starts a background thread that polls the host, decodes each
 * received packet into a Packet for the session set on this connection, and dispatches it through
 * the given EventHandler. send serialises outgoing messages into one shared buffer and picks the
 * channel and delivery flags by event number. stop asks the peer to disconnect, and the resulting
 * Disconnect event ends the polling thread.
 */
package fabrica.session;

import fabrica.network.Connection;
import fabrica.network.ConnectionListener;
import fabrica.network.EventHandler;
import fabrica.network.Message;
import fabrica.network.Packet;
import fabrica.network.enet.EnetConnection;
import fabrica.network.io.ByteBufferInputStream;
import fabrica.network.io.ByteBufferOutputStream;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.bespin.enet.EnetException;
import org.bespin.enet.Event;
import org.bespin.enet.Host;
import org.bespin.enet.Peer;

public class EnetClientMessenger extends Connection {
	/**
	 * Reused by every send: it is cleared before writing and flipped afterwards, so each outgoing
	 * packet covers bytes 0 to the write position.
	 */
	ByteBuffer buffer = ByteBuffer.allocate(8192);
	Host host;
	Peer peer;

	EnetClientMessenger(String address, int port, final ConnectionListener listener, final EventHandler eventHandler) {
		try {
			// Binds to any local IPv4 address on an ephemeral port, with one peer and two
			// channels, which covers both channel 0 and channel 1 used by send.
			host = new Host(new InetSocketAddress(Inet4Address.getByName("0.0.0.0"), 0), 1, 2, 0, 0);
			peer = host.connect(new InetSocketAddress(Inet4Address.getByName(address), port), 2, 0);
			// Waits up to 5000 ms for the handshake. The listener is notified of acceptance only
			// when the handshake completes.
			Event connected = host.service(5000);
			// On a timeout or a first event other than Connect, the listener is told of the
			// disconnection and no polling thread is started.
			if (connected == null || !isConnect(connected)) {
				listener.onDisconnection(this);
				return;
			}
			// SessionManager, as the listener, creates a ClientSession for this messenger here,
			// and that session immediately sends its sign-in request.
			listener.onConnectionAccepted(this);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (true) {
							// Polls every 100 ms. The loop ends only on Disconnect or an
							// exception, and either one reaches the listener.
							Event event = host.service((100));

							if (event != null) {
								Peer peer = event.peer();
								switch (event.type()) {
									// A later Connect is wrapped in a new EnetConnection and
									// reported as a separate accepted connection, which makes
									// SessionManager replace C.session.
									case Connect:
										EnetConnection connection = new EnetConnection(peer);
										listener.onConnectionAccepted(connection);
										break;
									case Disconnect:
										listener.onDisconnection(EnetClientMessenger.this);
										return;
									case Receive:
										// session is the one SessionManager attached through
										// setSession when the connection was accepted.
										Packet gamePacket = new Packet(session);
										gamePacket.read(eventHandler, new ByteBufferInputStream(event.packet().getBytes()), (short) 41);
										eventHandler.dispatch(gamePacket);
										break;
									default:
										break;
								}
							}
						}
					} catch (EnetException e) {
						e.printStackTrace();
						listener.onDisconnection(EnetClientMessenger.this);
					} catch (IOException e) {
						e.printStackTrace();
						listener.onDisconnection(EnetClientMessenger.this);
					}
				}
			}).start();
		} catch (EnetException e) {
			e.printStackTrace();
			listener.onDisconnection(this);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			listener.onDisconnection(this);
		}
	}

	private static boolean isConnect(Event event) {
		switch (event.type()) {
			case Connect:
				return true;
			default:
				return false;
		}
	}

	@Override
	public void send(byte event, Message message) {
		try {
			buffer.clear();
			Packet packet = new Packet(event, message);
			ByteBufferOutputStream bbos = new ByteBufferOutputStream(buffer);
			packet.write(bbos);
			buffer.flip();
			int channel = 0;
			EnumSet<org.bespin.enet.Packet.Flag> flags = null;
			// events 7 and 12 go unsequenced on channel 1, everything else reliable on channel 0
			if (event == 7 || event == 12) {
				flags = EnumSet.of(org.bespin.enet.Packet.Flag.UNSEQUENCED);
				channel = 1;
			} else {
				flags = EnumSet.of(org.bespin.enet.Packet.Flag.RELIABLE);
			}
			// The ENet packet is built from the flipped buffer, so it holds exactly the bytes that
			// were written.
			org.bespin.enet.Packet enetPacket = new org.bespin.enet.Packet(buffer, flags);
			peer.send(channel, enetPacket);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (EnetException e) {
			stop();
		}
	}

	@Override
	public void onEventError(Throwable e) {
		stop();
	}

	@Override
	public void onError(Throwable e) {
		stop();
	}

	@Override
	public void stop() {
		// Sends the ENet disconnect request. The polling thread receives the resulting Disconnect
		// event and calls listener.onDisconnection from there.
		peer.disconnect(0);
	}

	@Override
	public boolean isConnected() {
		// Returns true unconditionally, so ClientSession.isConnected reports connected whenever
		// this transport is in use.
		return true;
	}

	@Override
	public SocketAddress getSocketAddress() {
		InetSocketAddress address;
		try {
			address = peer.address();
		} catch (UnknownHostException e) {
			// default address for worst case scenario
			address = new InetSocketAddress("127.0.0.1", 0);
		}
		return address;
	}

}
