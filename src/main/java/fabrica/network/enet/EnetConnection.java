/*
 * Adapts an ENet peer to the game's Connection type. send writes the event id and message into one
 * reused buffer, then hands the bytes to the peer on a channel and delivery mode chosen by event
 * id. Event errors, channel errors and failed ENet sends all end in stop, which asks ENet to
 * disconnect the peer.
 */
package fabrica.network.enet;

import fabrica.network.Connection;
import fabrica.network.Message;
import fabrica.network.io.ByteBufferOutputStream;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.bespin.enet.EnetException;
import org.bespin.enet.Packet;
import org.bespin.enet.Peer;

public class EnetConnection extends Connection {
    /**
     * Static and shared by every connection, so send builds no flag set per call.
     */
    private static EnumSet<Packet.Flag> FLAG_UNSEQUENCED = EnumSet.of(Packet.Flag.UNSEQUENCED);
    private static EnumSet<Packet.Flag> FLAG_RELIABLE = EnumSet.of(Packet.Flag.RELIABLE);
    /**
     * Heap buffer of 32768 bytes reused by every send; its contents hold only until the next send
     * clears it.
     */
    private ByteBuffer buffer;
    private Peer peer;

    public EnetConnection(Peer peer) {
        this.buffer = ByteBuffer.allocate(1024 * 32);
        this.peer = peer;
    }

    @Override
    public void send(byte event, Message message) {
        try {
            ((Buffer) buffer).clear();
            fabrica.network.Packet packet = new fabrica.network.Packet(event, message);
            // After the clear, writing starts at position 0; the flip that follows sets the limit
            // to the bytes written and rewinds, so the ENet packet covers exactly this packet.
            final ByteBufferOutputStream bbos = new ByteBufferOutputStream(buffer);
            packet.write(bbos);
            ((Buffer) buffer).flip();
            int channel = 0;
            EnumSet<Packet.Flag> flags;

            // these event types go unsequenced on channel 1, everything else is reliable on channel 0
            if (event == 7
                    || event == 34
                    || event == 35
                    || event == 19) {

                flags = FLAG_UNSEQUENCED;
                channel = 1;
            } else {
                flags = FLAG_RELIABLE;
            }
            this.peer.send(channel, new Packet(buffer, flags));
        } catch (IOException e) {
            // A serialization failure only drops this packet; the connection stays open.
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
        // Asks ENet to disconnect rather than closing on the spot; the resulting Disconnect event
        // is handled in EnetServer.run.
        peer.disconnectLater(0);
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public SocketAddress getSocketAddress() {
        InetSocketAddress address;
        try {
            address = peer.address();
        } catch (UnknownHostException e) {
            // An unresolvable peer address falls back to the wildcard address with port 0 instead
            // of throwing.
            address = new InetSocketAddress(0);
        }
        return address;
    }
}
