/*
 * Splits the inbound TCP byte stream into game packets. Each frame starts with a 16-bit size, and
 * only once enough bytes have arrived is a Packet read from the ByteBuf and passed to the next
 * handler. Netty keeps unread bytes between calls, so a frame split across reads completes on a
 * later decode.
 */
package fabrica.network.netty;

import fabrica.network.Connection;
import fabrica.network.EventHandler;
import fabrica.network.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

public class MessageDecoder extends ByteToMessageDecoder {
    private final EventHandler handler;
    private Connection connection;

    public MessageDecoder(EventHandler handler, Connection connection) {
        this.handler = handler;
        this.connection = connection;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // Loops so several frames arriving in one read all decode; with fewer than 2 bytes it
        // waits for more.
        while (in.readableBytes() >= 2) {
            in.markReaderIndex();
            final short messageSize = in.readShort();
            // A negative size is treated as corruption; the exception reaches
            // MessageHandler.exceptionCaught, which closes the channel.
            if (messageSize < 0) {
                in.resetReaderIndex();
                throw new CorruptedFrameException("Invalid message size: " + messageSize);
            }
            // For an incomplete packet, rewind and wait: a prefix of 10 needs 11 bytes after it
            // (the event id, then the message) before it is read.
            if (in.readableBytes() < messageSize + 1) {
                in.resetReaderIndex();
                break;
            }
            // Packet.read starts from the size prefix, so the reader index goes back to it.
            in.resetReaderIndex();
            final ByteBufInputStream stream = new ByteBufInputStream(in);
            final Packet packet = new Packet(connection.getSession());
            packet.read(handler, stream, (short) 41);
            out.add(packet);
        }
    }
}
