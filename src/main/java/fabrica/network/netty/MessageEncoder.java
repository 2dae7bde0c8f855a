/*
 * Serializes each outbound Packet directly into Netty's output ByteBuf by wrapping it as an
 * OutputStream, so DataOutputStream's big-endian layout is what goes on the wire.
 */
package fabrica.network.netty;

import fabrica.network.Packet;
import fabrica.network.io.DataMessageOutputStream;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class MessageEncoder extends MessageToByteEncoder<Packet> {
    @Override
    protected void encode(ChannelHandlerContext ctx, Packet packet, ByteBuf out) throws Exception {
        packet.write(new DataMessageOutputStream(new ByteBufOutputStream(out)));
    }
}
