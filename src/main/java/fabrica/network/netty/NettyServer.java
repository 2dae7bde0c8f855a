/*
 * Starts and stops the Netty TCP server for game clients. bind picks native epoll or NIO, sets up
 * each accepted channel's pipeline, and blocks until the port is bound. Each channel gets a
 * NettyConnection, and the listener hears of it when the channel is accepted and again when it
 * closes. stop shuts down both event loop groups, so bind must have run first.
 */
package fabrica.network.netty;

import fabrica.network.ConnectionListener;
import fabrica.network.EventHandler;
import fabrica.utils.Log;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.WriteBufferWaterMark;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

public class NettyServer {
    /**
     * One thread accepts connections, and the worker group's 8 threads run the I/O of the accepted
     * channels.
     */
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private EventHandler eventHandler;
    private final ConnectionListener listener;

    public NettyServer(EventHandler eventHandler, ConnectionListener listener) {
        this.eventHandler = eventHandler;
        this.listener = listener;
    }

    public void bind(String address, int port) throws IOException, InterruptedException {
        workerGroup = null;
        ServerBootstrap bootstrap = new ServerBootstrap();

        // prefer native epoll, fall back to NIO when it is unavailable
        try {
            // When the native epoll transport cannot load, these constructors fail with a
            // LinkageError and the NIO groups are used instead.
            bossGroup = new EpollEventLoopGroup(1);
            workerGroup = new EpollEventLoopGroup(8);
            bootstrap.channel(EpollServerSocketChannel.class);
        } catch (LinkageError e) {
            bossGroup = new NioEventLoopGroup(1);
            workerGroup = new NioEventLoopGroup(8);
            bootstrap.channel(NioServerSocketChannel.class);
        }

        // With these water marks a channel turns unwritable once more than 32768 outbound bytes
        // are pending, and writable again below 8192.
        bootstrap.group(bossGroup, workerGroup)
                .childOption(ChannelOption.WRITE_BUFFER_WATER_MARK, new WriteBufferWaterMark(8192, 32768))
                .option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
                .childHandler(
                        new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel ch) throws Exception {
                                // Runs once per accepted channel on its worker event loop, before
                                // any data is read.
                                final NettyConnection connection = new NettyConnection(ch);
                                listener.onConnectionAccepted(connection);
                                Log.v("[SYSTEM][NETTY] Accepted connection: " + connection.getSocketAddress());
                                // Inbound bytes pass the read timeout, the decoder and then the
                                // dispatcher, while the encoder handles only outbound Packets; the
                                // timeout is 300 seconds without a read, and its exception closes
                                // the channel through MessageHandler.
                                ch.pipeline().addLast(
                                        new ReadTimeoutHandler(300),
                                        new MessageDecoder(eventHandler, connection),
                                        new MessageEncoder(),
                                        new MessageHandler(eventHandler, connection));

                                // Fires once the channel closes, whatever the cause, so
                                // onDisconnection runs once per connection.
                                ch.closeFuture().addListener(new ChannelFutureListener() {
                                    public void operationComplete(ChannelFuture future) throws Exception {
                                        listener.onDisconnection(connection);
                                    }
                                });
                            }
                        });
        // bind is asynchronous; sync waits for it and rethrows any bind failure.
        bootstrap.bind(address == null ? new InetSocketAddress(port) : new InetSocketAddress(address, port)).sync();
    }

    public void stop() {
        try {
            Log.report("[SYSTEM][NETTY] Shutting down netty server...");
            // Zero quiet period with at most one minute to finish; the boss group stops first so
            // no new connections are accepted while the workers drain.
            bossGroup.shutdownGracefully(0, 1, TimeUnit.MINUTES).sync();
            workerGroup.shutdownGracefully(0, 1, TimeUnit.MINUTES).sync();
        } catch (InterruptedException e) {
            // After an interrupt the worker group still gets a shutdown request, without waiting
            // for it, and the thread's interrupt flag is restored.
            workerGroup.shutdownGracefully(0, 1, TimeUnit.MINUTES);
            Thread.currentThread().interrupt();
        }
        Log.report("[SYSTEM][NETTY] done.");
    }
}
