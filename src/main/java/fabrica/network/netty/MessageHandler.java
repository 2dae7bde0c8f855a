/*
 * Last inbound handler of each channel: decoded packets are dispatched on the channel's event loop
 * thread, and any exception in the pipeline closes the channel and reports the error to the
 * connection.
 */
package fabrica.network.netty;

import fabrica.network.Connection;
import fabrica.network.EventHandler;
import fabrica.network.Packet;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class MessageHandler extends SimpleChannelInboundHandler<Packet> {
    private EventHandler handler;
    private Connection connection;

    public MessageHandler(EventHandler handler, Connection connection) {
        this.handler = handler;
        this.connection = connection;
    }

    protected void channelRead0(ChannelHandlerContext ctx, Packet msg) throws Exception {
        handler.dispatch(msg);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Closing completes the close future, whose listener in NettyServer reports the
        // disconnection.
        ctx.close();
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The channel is closed first, then the connection is told of the error.
        ctx.close();
        this.connection.onError(cause);
    }
}
