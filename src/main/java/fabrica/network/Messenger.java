package fabrica.network;

import fabrica.utils.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Manages reading and writing of packets. Server that accept connections and Client that actively connect
 *
 */
public abstract class Messenger
{
    /**
     * Reading thread
     */
    private Thread inputThread;
    /**
     * Writing thread
     */
    private Thread outputThread;
    /**
     * Event processing thread. This is different from {@link EventHandler} thread pool. This thread serves as
     * an entry point for all events that users registered to responde to
     */
    private Thread eventThread;
    private Selector outputSelector;
    /**
     * input selector monitors connections for reading and accepting (or connecting)
     */
    private Selector inputSelector;
    private boolean running;
    private boolean hasQueuedMessages = false;
    private EventHandler eventHandler;
    /**
     * List of incoming packets pending processing
     */
    private final BlockingQueue<Packet> eventQueue;
    private final Object writeSemaphore;
    protected SelectableChannel channel;
    private Queue<Connection> outputConnectionsQueue;


    public Messenger( EventHandler eventHandler )
    {
        this.eventHandler = eventHandler;

        eventQueue = new LinkedBlockingQueue<Packet>();
        writeSemaphore = new Object();
        outputConnectionsQueue = new LinkedBlockingQueue<Connection>();
    }

    protected final void start( SelectableChannel channel ) throws IOException
    {
        if( !running ) {
            running = true;
            this.channel = channel;

            // setup selectors
            inputSelector = Selector.open();
            outputSelector = Selector.open();

            // setup threads
            inputThread = new Thread( createInputRunnable(), "InputThread" + this );
            outputThread = new Thread( createOutputRunnable(), "OutputThread" + this );
            eventThread = new Thread( createEventRunnable(), "MessengerEvent" + this );

            inputThread.setPriority( Thread.MAX_PRIORITY );
            inputThread.start();
            outputThread.setPriority( Thread.MAX_PRIORITY );
            outputThread.start();
            eventThread.setPriority( Thread.MAX_PRIORITY );
            eventThread.start();

            onStart();
        }
    }

    protected void stopThreadsAndCloseChannel()
    {
        if( running ) {
            running = false;

            // interrupt all threads
            inputThread.interrupt();
            outputThread.interrupt();
            eventThread.interrupt();

            // wake up any thread waiting for writer lock
            synchronized( writeSemaphore ) {
                writeSemaphore.notifyAll();
            }

            // close the socket channel, make all select calls return
            try {
                channel.close();
            }
            catch( IOException ignored ) {
                handleException( "StopAllAndClose", ignored );
            }

            onStop();
        }
    }

    protected Runnable createEventRunnable()
    {
        return new Runnable() {
            @Override
            public void run()
            {
                while( running ) {
                    try {
                        Packet packet = eventQueue.take();
                        // dispatch the packet to the event handler, which will trigger the user defined event listener
                        // for the event id specified in the packet
                        eventHandler.dispatch( packet );
                    }
                    catch( InterruptedException ignored ) {
                    }
                }
            }
        };
    }

    protected Runnable createInputRunnable()
    {
        return new Runnable() {
            public void run()
            {
                Throwable lastException = null;

                // any failure outside of the per-key handlers halts the input thread
                try {
                    onChannelSelectorReady( inputSelector );

                    monitor_loop:
                    while( running ) {
                        // wait until a connection is accepted or data can be read from a channel
                        int readyChannels = inputSelector.select( 10000 );

                        if( running ) {
                            // if there's at least 1 key, check other flags
                            if( readyChannels > 0 ) {
                                // obtain a set of selection keys
                                Set selectedKeys = inputSelector.selectedKeys();
                                // obtain an enumerator for the selected keys
                                Iterator keys = selectedKeys.iterator();
                                // iterate through the selection keys
                                while( keys.hasNext() ) {
                                    // obtain the key
                                    SelectionKey key = (SelectionKey)keys.next();
                                    // eliminates obsolete (invalid) keys
                                    if( !key.isValid() ) {
                                        continue;
                                    }
                                    // remove it from the set of selected keys
                                    keys.remove();

                                    /*
                                    * check the operation flags and invoke any methods corresponding to
                                    * the operations
                                    */

                                    try {
                                        // if the key is acceptable, accept the connection and register it for reading and writing
                                        if( key.isAcceptable() ) {
                                            NioConnection connection = accept( key );
                                            if( connection != null ) {
                                                registerConnectionInput( connection );
                                                outputConnectionsQueue.add( connection );
                                                writeRelease();
                                            }
                                        }
                                    }
                                    catch( Throwable ignored ) {
                                        handleException( "Accept", ignored );
                                    }

                                    try {
                                        /*
                                         * If the key is connectable, set interest to READ and register the
                                         * connection for reading and writing.
                                         */
                                        if( key.isConnectable() ) {
                                            NioConnection connection = accept( key );
                                            if( connection != null ) {
                                                key.interestOps( SelectionKey.OP_READ );
                                                registerConnectionInput( connection );
                                                outputConnectionsQueue.add( connection );
                                                writeRelease();
                                            }
                                        }
                                    }
                                    catch( Throwable ignored ) {
                                        handleException( "Connect", ignored );
                                    }

                                    try {
                                        if( key.isReadable() ) {
                                            read( key );
                                        }
                                    }
                                    catch( ClosedChannelException e ) {
                                        // handle: connection was gracefully shut down
                                        NioConnection connection = (NioConnection)key.attachment();
                                        connection.closeByStop();
                                        closeConnection( connection );
                                        key.channel().close();
                                    }
                                    catch( IOException e ) {
                                        // handle: connection stopped abruptly or timeouts
                                        NioConnection conn = (NioConnection)key.attachment();
                                        // close the connection and its socket channel
                                        conn.closeByTimeout();
                                        closeConnection( conn );
                                        key.channel().close();
                                        if( !e.getMessage().contains( "Connection reset by peer" ) &&
                                            !e.getMessage().contains( "Connection timed out" ) &&
                                            !e.getMessage().contains( "Broken pipe" ) &&
                                            !e.getMessage().contains( "forcibly closed by the remote host" ) &&
                                            !e.getMessage().contains( "No route to host" ) ) {
                                            handleException( "InputThread", e );
                                        }
                                    }
                                    catch( Throwable ignored ) { // has to catch all
                                        NioConnection conn = (NioConnection)key.attachment();
                                        // close the connection and its socket channel
                                        conn.closeByTimeout();
                                        closeConnection( conn );
                                        key.channel().close();
                                        handleException( "InputThread", ignored );
                                    }
                                }
                            }
                        }
                        else {
                            break monitor_loop;
                        }
                    }
                }
                catch( Throwable e ) {
                    lastException = e;
                }

                if( running ) {
                    handleException( "InputThread", lastException );
                }
            }
        };
    }

    protected Runnable createOutputRunnable()
    {
        return new Runnable() {
            public void run()
            {
                try {
                    // main loop
                    while( running ) {
                        while( outputConnectionsQueue.size() > 0 ) {
                            try {
                                Connection nc = outputConnectionsQueue.poll();
                                registerConnectionOutput( (NioConnection)nc );
                            }
                            catch( ClosedChannelException ignored ) {
                                handleException( "OutputThread", ignored );
                            }
                        }
                        // selects all the connections that have packets pending
                        int pending = outputSelector.selectNow();

                        // if there's at least 1 key, check other flags
                        if( running && pending > 0 ) {
                            hasQueuedMessages = false;
                            // obtain a set of selection keys
                            Set selectedKeys = outputSelector.selectedKeys();
                            // obtain an enumerator for the selected keys
                            Iterator keys = selectedKeys.iterator();
                            // iterate through the selection keys
                            while( keys.hasNext() ) {
                                // obtain the key
                                SelectionKey key = (SelectionKey)keys.next();
                                // remove it from the set of selected keys
                                keys.remove();

                                NioConnection nc = (NioConnection)key.attachment();

                                try {
                                    if( key.isWritable() ) {
                                        // write() could close the socket, stop and don't allow the input thread to close
                                        // the connection
                                        write( key );
                                        if( nc.hasPacketsToSend() ) {
                                            hasQueuedMessages = true;
                                        }
                                        else if( nc.isClosing() ) {
                                            // this connection has finished sending its messages, stop it now
                                            // this will throw ClosedChannelException, however we know what
                                            // is going on and it is expected
                                            throw new ClosedChannelException();
                                        }
                                    }
                                }
                                catch( ClosedChannelException ignored ) {
                                    // has not pending packets to send and closing socket channel is expected
                                    nc.closeByStop();
                                    closeConnection( nc );
                                    key.channel().close();
                                }
                                catch( CancelledKeyException ignored ) {
                                    // connection still exists, but it has been closed on via the input thread
                                    // because an exception was thrown
                                    closeConnection( nc );
                                }
                                catch( Throwable ignored ) {
                                    // connection could close abruptly, or timeout
                                    nc.closeByTimeout();
                                    closeConnection( nc );
                                    key.channel().close();
                                }
                            }
                        }

                        if( !hasQueuedMessages ) {
                            writeLock();
                        }
                        if( pending == 0 ) {
                            hasQueuedMessages = false;
                            // connections whose send buffer is full still have packets waiting
                            for( SelectionKey key : outputSelector.keys() ) {
                                if( ((NioConnection)key.attachment()).hasPacketsToSend() ) {
                                    hasQueuedMessages = true;
                                }
                            }
                        }
                    }
                }
                catch( Throwable ignored ) {
                    if( running ) {
                        handleException( "OutputThread Halts", ignored );
                    }
                }
            }
        };
    }

    /**
     * Read input from the socket channel for gathering packets
     *
     * @param key selection key on which to read the channel
     * @throws IOException could not gather any packets
     */
    @SuppressWarnings("all")
    protected void read( SelectionKey key ) throws IOException
    {
        SocketChannel readChannel = (SocketChannel)key.channel();
        NioConnection client = (NioConnection)key.attachment();

        // pass every complete packet to the event queue
        while( true ) {
            Packet packet = client.getPacketSerializer().readPacket( readChannel );
            if( packet == null ) {
                break;
            }

            packet.session = client.getSession();
            onReadPacket( packet );
        }
    }

    /**
     * Write packets to the channel associated with the specified selection key
     *
     * @param key used to obtain NioConnection for sending packets through
     * @throws IOException cannot write more data to the stream
     */
    @SuppressWarnings("all")
    protected void write( SelectionKey key ) throws IOException
    {
        NioConnection client = (NioConnection)key.attachment();
        if( client.hasPacketsToSend() ) {
            // send one queued packet per write-ready selection
            Packet packet = client.poll();
            client.getPacketSerializer().writePacket( client.getSocketChannel(), packet );
        }
    }

    protected void registerConnectionInput( NioConnection connection ) throws ClosedChannelException
    {
        SelectionKey clientInputKey = connection.getSocketChannel().register( inputSelector, SelectionKey.OP_READ );
        clientInputKey.attach( connection );
    }

    protected void registerConnectionOutput( NioConnection connection ) throws ClosedChannelException
    {
        SelectionKey clientOutputKey = connection.getSocketChannel().register( outputSelector, SelectionKey.OP_WRITE );
        clientOutputKey.attach( connection );
    }


    protected abstract NioConnection accept( SelectionKey selectionKey ) throws Exception;

    protected abstract void closeConnection( NioConnection connection );


    public void handleException( String comments, Throwable exception )
    {
        StringWriter errors = new StringWriter();
        PrintWriter writer = new PrintWriter( errors );
        exception.printStackTrace( writer );
        Log.report( "error: " + this + " - " + comments + ": \n" + errors.toString() );
    }

    /**
     * A selector is ready for the messenger to register instances input channels on
     * upon ready selector is passed to the messenger by the underlying connection
     *
     * @param selector used for channel registering on
     * @throws IOException could not register channel on the selector
     */
    protected abstract void onChannelSelectorReady( Selector selector ) throws IOException;

    protected void onStart() { }

    protected void onStop() { }

    protected void onReadPacket( Packet packet )
    {
        eventQueue.add( packet );
    }

    protected void writeRelease()
    {
        synchronized( writeSemaphore ) {
            hasQueuedMessages = true;
            writeSemaphore.notifyAll();
        }
    }

    protected void writeLock()
    {
        synchronized( writeSemaphore ) {
            try {
                while( running && !hasQueuedMessages ) {
                    writeSemaphore.wait();
                }
            }
            catch( InterruptedException ignored ) {
            }
        }
    }

    public void stop()
    {
        running = false;
        eventThread.interrupt();
        eventHandler.stop();
        inputThread.interrupt();
        outputThread.interrupt();
        try {
            outputSelector.close();
        }
        catch( IOException ignored ) {
        }
        try {
            inputSelector.close();
        }
        catch( IOException ignored ) {
        }
    }

    PacketSerializer createPacketSerializer() throws IOException
    {
        return new PacketSerializer( eventHandler, (short)41,
                                     Packet.MAX_SIZE );
    }
}
