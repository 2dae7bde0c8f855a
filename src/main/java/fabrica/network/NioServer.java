package fabrica.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * A server that has the ability to accept connections
 *
 */
public class NioServer extends Messenger
{
    private boolean stopWhenAllConnectionsAreClosed;
    /**
     * Port for accepting connections
     */
    private int port;
    private ConnectionListener listener;


    public NioServer( EventHandler eventHandler, ConnectionListener listener )
    {
        super( eventHandler );
        this.listener = listener;
    }

    /**
     * Bind selector to the listened port, the channel is configured to accept new connections
     *
     * @param port listened port for connections
     * @throws IOException server channel failed to bind to the supplied port
     */
    public void bind(int port) throws IOException
    {
        this.port = port;
        ServerSocketChannel serverSocketChannel = ServerSocketChannel.open();
        serverSocketChannel.configureBlocking( false );
        ServerSocket serverSocket = serverSocketChannel.socket();
        serverSocket.bind( new InetSocketAddress( port ) );
        start( serverSocketChannel );
    }

    @Override
    protected void onChannelSelectorReady(Selector selector)
            throws IOException
    {
        // register the input channel for accepting new connections, this needs to be registered after bind
        channel.register( selector, SelectionKey.OP_ACCEPT );
    }

    public int getPort()
    {
        return port;
    }

    public String toString()
    {
        return "[" + getClass().getSimpleName() + "] server @ " + getPort();
    }

    /**
     * Accept a connection from a socket channel, create a Connection instance and add it to the selector for reading
     *
     * @param selectionKey obtain channel instance from the key
     * @throws Exception channel is already accepted, input selector could not register it, etc ..
     */

    protected NioConnection accept( SelectionKey selectionKey ) throws Exception
    {
        NioConnection accepted;
        if( stopWhenAllConnectionsAreClosed ) {
            accepted = null;
        }
        else {
            ServerSocketChannel ssc = (ServerSocketChannel)selectionKey.channel();
            // Accept the client
            SocketChannel clientSocketChannel = ssc.accept();
            if( clientSocketChannel != null ) {
                // set the channel to be non-blocking (required for reading/writing)
                clientSocketChannel.configureBlocking( false );

                /* Attach a new instance of NioConnection to the connections with the corresponding SocketChannel
                   for the new connection */
                accepted = new NioConnection();
                boolean acceptedOk = false;
                try {
                    acceptedOk = accepted.onAccept( this, clientSocketChannel );
                }
                finally {
                    if( !acceptedOk ) {
                        clientSocketChannel.close();
                    }
                }
                if( acceptedOk ) {
                    // notify the listener that a new connection has been accepted
                    listener.onConnectionAccepted( accepted );
                }
                else {
                    accepted = null;
                }
            }
            else {
                accepted = null;
            }
        }

        return accepted;
    }

    protected void closeConnection( NioConnection connection )
    {
        listener.onDisconnection( connection );
    }

    public void stopWhenAllConnectionsAreClosed()
    {
        stopWhenAllConnectionsAreClosed = true;
    }
}
