/*
 * Runs an ENet host on its own thread and turns its events into the game's connection callbacks.
 * start creates the host and launches the thread, and run polls for events until stop clears the
 * flag, routing each one by type. Peers are kept in a map keyed by remote address: Connect adds an
 * EnetConnection and reports it, Disconnect reports and removes it, and Receive decodes the
 * payload into a game Packet for the event handler. start must succeed first, since run needs host
 * to be set.
 */
package fabrica.network.enet;

import fabrica.network.Connection;
import fabrica.network.ConnectionListener;
import fabrica.network.EventHandler;
import fabrica.network.Packet;
import fabrica.network.io.ByteBufferInputStream;
import fabrica.utils.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;
import java.util.HashMap;

import org.bespin.enet.EnetException;
import org.bespin.enet.Event;
import org.bespin.enet.Host;
import org.bespin.enet.Peer;

public class EnetServer implements Runnable {
    private Host host;
    /**
     * Volatile so a stop called from another thread is seen by the service loop.
     */
    private volatile boolean running;
    private EventHandler eventHandler;
    private ConnectionListener listener;
    /**
     * Keyed by the peer's remote address and touched only from the service thread, so it needs no
     * locking.
     */
    private final HashMap<InetSocketAddress, Connection> peerConnections;

    public EnetServer(EventHandler eventHandler, ConnectionListener listener) {
        Host.initDeskop();
        this.eventHandler = eventHandler;
        this.listener = listener;
        this.peerConnections = new HashMap<>();
    }

    public void start(String address, int port) {
        try {
            // If the host cannot be created or the name cannot be resolved, the error is logged
            // and start returns without launching the thread, leaving host null.
            this.host = new Host(new InetSocketAddress(Inet4Address.getByName(address), port), 10, 2, 0, 0);
        } catch (EnetException e) {
            Log.e("Failed to initialize server", e);
            return;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return;
        }
        new Thread(this, "Enet Thread").start();
    }

    public void run() {
        running = true;
        while (running) {
            try {
                // Waits up to the given timeout for one event; a null result means none arrived,
                // and the loop rechecks running, which bounds how long stop takes to be noticed.
                final Event event = host.service(100);
                if (event != null) {
                    final Peer peer = event.peer();
                    final InetSocketAddress peerAddress = peer.address();
                    switch (event.type()) {
                        case Connect:
                            Log.report("Accepted connection on ENET: " + peerAddress);
                            final EnetConnection connection = new EnetConnection(peer);
                            // Registered before the listener is told, so Receive events for this
                            // peer find their connection.
                            peerConnections.put(peerAddress, connection);
                            peer.ping();
                            listener.onConnectionAccepted(connection);
                            break;
                        case Disconnect:
                            Log.report("Received a disconnecton on ENET: " + peerAddress);
                            final Connection disconnection = peerConnections.get(peerAddress);
                            // A Disconnect for an address that is not in the map is ignored, so
                            // the listener hears of each connection only once.
                            if (disconnection != null) {
                                listener.onDisconnection(disconnection);
                                peerConnections.remove(peerAddress);
                            }
                            break;
                        case Receive:
                            final Connection conn = peerConnections.get(peerAddress);
                            try {
                                // The payload is read into a Packet bound to this connection's
                                // session and dispatched on the service thread itself.
                                Packet gamePacket = new Packet(conn.getSession());
                                gamePacket.read(eventHandler, new ByteBufferInputStream(event.packet().getBytes()), (short) 41);
                                eventHandler.dispatch(gamePacket);
                            } catch (ClosedChannelException ccex) {
                                // A closed channel while reading or dispatching counts as the peer
                                // leaving: the listener is told and the entry removed, without an
                                // ENet disconnect.
                                listener.onDisconnection(peerConnections.get(peerAddress));
                                peerConnections.remove(peerAddress);
                            } catch (IOException | BufferUnderflowException readEx) {
                                // A declared string longer than the data, or a read past the end,
                                // drops only this packet; the loop keeps running.
                                Log.e("Dropped unreadable packet from " + peerAddress, readEx);
                            }
                            break;
                    }
                }
            } catch (EnetException e) {
                Log.e("Error on enet loop", e);
                // Any other ENet or I/O error ends the loop and the thread, and no further events are
                // serviced.
                break;
            } catch (IOException e) {
                // An IOException, for example from resolving a peer's address, also ends the loop.
                Log.e("Error on enet loop", e);
                break;
            }
        }
    }

    public void stop() {
        // Only clears the flag; the thread leaves after the current service call returns.
        this.running = false;
    }
}
