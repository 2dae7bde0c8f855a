package fabrica.network;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("unchecked")
public class NioConnection extends Connection
{
    private SocketChannel socketChannel;
    private PacketSerializer packetSerializer;
    private Messenger messenger;
    private SocketAddress socketAddress;

    // module states
    protected boolean connecting = true;
    protected boolean connected = false;
    protected boolean requestedClose = false;

    private final Queue<Packet> queuedPackets = new LinkedBlockingQueue<Packet>();


    /**
     * Is there data to be written to socket? This determines
     * if write is ready to be executed
     *
     * @return true if there is pending data needs to write
     */
    public boolean hasPacketsToSend()
    {
        return queuedPackets.size() > 0;
    }

    public int pendingPacketCount()
    {
        return queuedPackets.size();
    }

    public Packet poll()
    {
        return queuedPackets.poll();
    }

    @Override
    public void send(byte eventId, Message message) {
        if( !requestedClose ) {
            try {  // if closing requested, then no more packets will be sent
                Packet packet = new Packet(eventId, message);
                queuedPackets.add( packet );

                if( messenger != null ) {
                    messenger.writeRelease();
                }
            }
            catch( IOException e ) {
                onError( e );
            }
        }
    }

    protected final void closeByTimeout()
    {
        connected = false;
        requestedClose = false;
        connecting = false;
        stop();
    }

    protected final void closeByStop()
    {
        connected = false;
        requestedClose = false;
        connecting = false;
        stop();
    }

    /**
     * Called only in the NioServer when connection is accepted
     *
     * @param messenger is one who registers the connection into the appropriate channel instances for
     *                  talking to the other end of the connection
     * @param socketChannel for the socket connection
     * @return true if the connection was set up, false if it was already started or failed
     */
    public boolean onAccept(Messenger messenger, SocketChannel socketChannel)
    {
        boolean done = true;
        try {
            if( !connected ) {
                this.connected = true;
                this.connecting = false;
                this.socketChannel = socketChannel;
                Socket socket = socketChannel.socket();
                socket.setSoTimeout( 10000 );
                socket.setKeepAlive( true );
                socketAddress = socket.getRemoteSocketAddress();

                this.messenger = messenger;
                packetSerializer = messenger.createPacketSerializer();
            }
            else {
                onError( new Exception( "Connection already started" ) );
                done = false;
            }
        }
        catch( IOException error ) {
            onError( error );
            done = false;
        }
        return done;
    }

    public void closeAfterSendingQueuedMessages()
    {
        if( !requestedClose ) {
            send( EventHandler.EVENT_DISCONNECTED, new DisconnectionMessage() );
            requestedClose = true;
        }
    }

    @Override
    public boolean isConnected()
    {
        return connected && !isClosing();
    }

    public boolean isConnecting()
    {
        return connecting;
    }

    public boolean isClosing()
    {
        return requestedClose;
    }

    @Override
    public void onEventError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void stop() {
        send( EventHandler.EVENT_DISCONNECTED, new DisconnectionMessage() );
        try {
            socketChannel.close();
        } catch (IOException ignored) {}
    }

    public SocketChannel getSocketChannel()
    {
        return socketChannel;
    }

    @Override
    public SocketAddress getSocketAddress() {
        return socketAddress;
    }

    protected PacketSerializer getPacketSerializer()
    {
        return packetSerializer;
    }
}
