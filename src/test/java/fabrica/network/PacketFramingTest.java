/*
 * Connects a real MessengerClient over loopback to a plain ServerSocket. The bytes it sends are
 * relayed into an EmbeddedChannel that holds the server's MessageDecoder and MessageEncoder. A
 * chat goes from the client to the server and is decoded there; another is encoded by the server,
 * written back on the socket, and must reach the client's chat event. A second test shows that the
 * decoder emits no packet until the last byte of a frame has arrived.
 */
package fabrica.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fabrica.api.message.Chat;
import fabrica.network.netty.MessageDecoder;
import fabrica.network.netty.MessageEncoder;
import fabrica.sync.ParalellExecutor;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The desktop client's MessengerClient against the game server's Netty decoder and encoder.
 */
public class PacketFramingTest {
    /**
     * Event id that both sides register, carried by every packet as eventId.
     */
    private static final byte CHAT = 11;
    /**
     * The client's chat event queues decoded messages here, so the test thread can wait for them
     * with a timeout.
     */
    private final BlockingQueue<Chat> received = new ArrayBlockingQueue<Chat>(4);

    /**
     * Shared by the client and the server handler: create supplies the empty Chat to decode into,
     * and onTriggered hands the filled message to the queue.
     */
    private final Event<BaseSession, Chat> chatEvent = new Event<BaseSession, Chat>(CHAT) {
        @Override
        protected Chat create() {
            return new Chat();
        }

        @Override
        public void onTriggered(BaseSession session, Chat message) {
            received.add(message);
        }
    };

    /** The server side of a connection, as NettyServer builds its pipeline. */
    private EmbeddedChannel serverChannel() {
        // Registering chatEvent lets the decoder map id 11 to a Chat message.
        EventHandler handler = new EventHandler(null, new ParalellExecutor("test"));
        handler.register(chatEvent);
        // the decoder only asks its connection for the session
        Connection connection = new MessengerClient(null);
        return new EmbeddedChannel(new MessageDecoder(handler, connection), new MessageEncoder());
    }

    @Test
    public void chatGoesBothWaysBetweenClientAndServer() throws Exception {
        // Port 0 picks a free port; backlog 1 on the loopback address, with a 5 s timeout so
        // accept fails rather than hangs.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            MessengerClient client = new MessengerClient(new ConnectionListener() {
                public void onConnectionAccepted(Connection session) {}
                public void onDisconnection(Connection session) {}
            });
            client.register(chatEvent);
            client.setSession(new BaseSession() {});
            assertTrue(client.connect("127.0.0.1", server.getLocalPort()) != null);
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                EmbeddedChannel channel = serverChannel();

                // client -> server
                client.send(CHAT, new Chat(3, (byte) 1, "Ärger", "héllo ✓"));
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // The size short is followed by size + 1 further bytes. The header and those bytes
                // are rebuilt into one buffer, so the decoder sees the frame exactly as sent.
                short size = in.readShort();
                byte[] frame = new byte[size + 1];
                in.readFully(frame);
                channel.writeInbound(Unpooled.buffer().writeShort(size).writeBytes(frame));
                Packet packet = channel.readInbound();
                assertEquals(CHAT, packet.eventId);
                Chat chat = (Chat) packet.getMessage();
                // Non-ASCII text in both fields survives the client's encoding and the server's
                // decoding.
                assertEquals("Ärger", chat.sender);
                assertEquals("héllo ✓", chat.message);

                // server -> client
                channel.writeOutbound(new Packet(CHAT, new Chat(4, (byte) 1, "system", "wïllkommen")));
                // The encoder's output is copied byte for byte onto the socket, where the client
                // reads it and triggers chatEvent.
                ByteBuf out = channel.readOutbound();
                byte[] bytes = new byte[out.readableBytes()];
                out.readBytes(bytes);
                socket.getOutputStream().write(bytes);
                // poll returns null after 5 s if nothing arrives, and then reading reply.id fails
                // the test.
                Chat reply = received.poll(5, TimeUnit.SECONDS);
                assertEquals(4, reply.id);
                assertEquals("wïllkommen", reply.message);
            } finally {
                // Stops the client and then its event handler, whether or not the assertions
                // passed.
                client.stop();
                client.getEventHandler().stop();
            }
        }
    }

    @Test
    public void serverWaitsForTheLastByteOfAPacket() throws Exception {
        EmbeddedChannel channel = serverChannel();
        channel.writeOutbound(new Packet(CHAT, new Chat(5, (byte) 1, "a", "bc")));
        ByteBuf frame = channel.readOutbound();
        int length = frame.readableBytes();

        // Retained slices each hold their own reference, so the frame buffer stays usable for the
        // last byte after the decoder consumes the first part.
        channel.writeInbound(frame.readRetainedSlice(length - 1));
        assertEquals(null, channel.readInbound());
        channel.writeInbound(frame.readRetainedSlice(1));
        Packet packet = channel.readInbound();
        assertEquals("bc", ((Chat) packet.getMessage()).message);
    }
}
