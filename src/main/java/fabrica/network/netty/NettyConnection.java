/*
 * Wraps a Netty SocketChannel as a game Connection. send queues a Packet with write, which does
 * not flush, then submits this object to the channel's event loop so that run flushes there. Every
 * error path and stop close the channel, and the close-future listener in NettyServer reports the
 * disconnection.
 */
package fabrica.network.netty;

import fabrica.network.Connection;
import fabrica.network.Message;
import fabrica.network.Packet;

import io.netty.channel.socket.SocketChannel;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NettyConnection extends Connection implements Runnable {
    Logger logger = Logger.getLogger("NettyConnection");
    private SocketChannel channel;

    public NettyConnection(SocketChannel channel) {
        this.channel = channel;
    }

    @Override
    public void send(byte event, Message message) {
        try {
            // An IOException here comes from building the Packet, and then nothing is written.
            this.channel.write(new Packet(getSession(), event, message));
            // Each send schedules one flush task; writes queued before that task runs go out
            // together.
            this.channel.eventLoop().submit(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEventError(Throwable e) {
        // getLevel returns null unless this logger's level was set, so errors are logged only when
        // it was set to exactly FINEST.
        if (logger.getLevel() == Level.FINEST) {
            logger.log(Level.FINEST, "[SERVER][NETWORKING] Event error: " + getSession(), e);
        }
        channel.close();
    }

    @Override
    public void onError(Throwable e) {
        if (logger.getLevel() == Level.FINEST) {
            logger.log(Level.FINEST, "[SERVER][NETWORKING] Channel error: " + getSession(), e);
        }
        channel.close();
    }

    @Override
    public void stop() {
        channel.close();
    }

    @Override
    public boolean isConnected() {
        // Becomes false once the channel is closed.
        return channel.isActive();
    }

    @Override
    public SocketAddress getSocketAddress() {
        return channel.remoteAddress();
    }

    @Override
    public void run() {
        this.channel.flush(); // this flushes packet in the own thread of the channel
    }
}
