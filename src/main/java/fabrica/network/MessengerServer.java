package fabrica.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Server side of the Messenger.
 *
 */
public class MessengerServer extends Messenger {

   private int port;
   /** List of current {@link Connection}*/
   private final List<Connection> connections;
   /** If true, no new connections are accepted and the Messenger stops once all {@link #connections} are closed. */
   private boolean stopWhenAllConnectionsAreClosed;

   /**
    * Creates a new Messenger for a server.
    *
    * @param connectionFactory the {@link ConnectionFactory} used to create the {@link Connection Connections}
    */
   public MessengerServer(ConnectionFactory connectionFactory) {
      super(connectionFactory, Executors.newCachedThreadPool());
      this.connections = new ArrayList<Connection>();
   }

   /**
    * Binds the port and starts the Messenger.
    *
    * @param port port number
    * @throws IOException if an I/O error occurs on acquiring channel
    */
   public void bind(int port) throws IOException {
      this.port = port;
      ServerSocketChannel channel = ServerSocketChannel.open();
      // The channel must be non-blocking before it can be registered with the selector for accept
      // events.
      channel.configureBlocking(false);
      channel.socket().bind(new InetSocketAddress(port));
      start(channel);
   }

   @Override
   protected void onChannelSelectorReady(Selector selector) throws IOException {
      channel.register(selector, SelectionKey.OP_ACCEPT);
   }

   /** Gets the {@link List} of active connections.*/
   public List<Connection> listConnections() {

       // This is a snapshot taken under the list's lock, so callers can iterate it safely.
       synchronized (connections) {
          return new ArrayList<Connection>(this.connections);
       }
   }

   /** Gets the total number of active connections */
   public int getConnectionCount() {
      return this.connections.size();
   }

   /** Gets the port this Messenger is currently listening for connections on */
   public int getPort() {
      return port;
   }

   /** Returns a {@link String} representation of this object. */
   @Override
   public String toString() {
      return "[" + getClass().getSimpleName() + "] server @ " + getPort();
   }

   /** When super detects that an incoming connection is available this method is called.
    * It will accept the incoming connection and return a {@link Connection}.
    *
    * @param selectionKey {@link SelectionKey}
    * @return {@link Connection}
    * @throws Exception
    */
   @Override
   protected Connection accept(SelectionKey selectionKey) throws Exception {
      // Once a stop is pending, no new clients are accepted, and null tells the caller that no
      // connection was created.
      if (this.stopWhenAllConnectionsAreClosed) {
         return null;
      }


      // the server socket channel that is ready for accept
      ServerSocketChannel serverSocketChannel = (ServerSocketChannel) selectionKey.channel();
      // accept a pending connection from a client, if there is one
      SocketChannel clientSocketChannel = serverSocketChannel.accept();
      // On a non-blocking server channel, accept() returns null when no connection is pending, so
      // a wake-up with nothing queued also ends in null.
      if (clientSocketChannel != null) {
         // A channel must be non-blocking before it can be registered with a selector, and
         // registering a blocking one throws.
         clientSocketChannel.configureBlocking(false);
         final Connection connection = this.getConnectionFactory().createConnection();
         // Only connections whose onAccept returns true are tracked. A refused one is not added,
         // and null is returned.
         if (connection.onAccept(this, clientSocketChannel)) {
            // The list is shared with the stop and remove paths, so every change to it happens
            // under its lock.
            synchronized (connections) {
               this.connections.add(connection);
               return connection;
            }                                                     
         }         
         // A refused channel is closed, as nothing else holds it.
         clientSocketChannel.close();
      }
      return null;
   }

   /**
    * Stops all connections by user gracefully, then stops the Messenger. If {@link #connections} is empty,
    * calls {@link #stopThreadsAndCloseChannel()} immediately.
    */
   @Override
   protected void stopConnectionsByUser() {
      synchronized (connections) {
         if (this.connections.size() > 0) {
            for (Connection connection : new ArrayList<Connection>(this.connections)) {
               // Each connection is asked to flush its queued messages before closing.
               connection.closeAfterSendingQueuedMessages();
            }
            // New clients are refused from here on.
            this.stopWhenAllConnectionsAreClosed = true;
         } else {
            this.stopThreadsAndCloseChannel();
         }
      }
   }


   /**
    * Stops all connections by timeout non-gracefully, then stops the Messenger.
    */
   @Override
   protected void stopConnectionsByTimeout() {
      synchronized (connections) {
         for (Connection connection : this.connections) {
            connection.closeByTimeout();
         }
         this.connections.clear();
      }
      // The timeout path stops without waiting for queued messages, whether or not any connections
      // existed.
      this.stopThreadsAndCloseChannel();
   }

   /**
    * Enables {@link #stopWhenAllConnectionsAreClosed}.
    */
   public void stopWhenAllConnectionsAreClosed() {
      this.stopWhenAllConnectionsAreClosed = true;
   }

   /**
    * Removes the given {@code connection} from Messenger's connection list. If
    * {@link #stopWhenAllConnectionsAreClosed} is true, then when server no longer has any open
    * connection, it is stopped.
    *
    * @param connection {@link Connection} to remove
    */
   @Override
   protected void removeConnection(Connection connection) {
      synchronized (connections) {
         boolean removed = this.connections.remove(connection);
         // The server stops only when the last tracked connection is removed after a stop was
         // requested.
         if (removed && this.stopWhenAllConnectionsAreClosed) {
            if (this.connections.size() == 0) {
               this.stopThreadsAndCloseChannel();
            }
         }
      }
   }
}
