/*
 * A blocking-socket client connection. connect opens a plain Socket with a read timeout and
 * keep-alive, tells the listener it was accepted, then starts a thread that decodes one packet at
 * a time with data version 41. Each packet is tagged with the session and passed to the event
 * handler until an IOException closes the socket and reports disconnection. send frames and writes
 * each message directly on the caller's thread.
 */
package fabrica.network;

import fabrica.network.io.ByteBufferOutputStream;
import fabrica.network.io.DataMessageInputStream;
import fabrica.sync.ParalellExecutor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MessengerClient extends Connection {
    private int port;
    private Socket socket;
    private ByteBufferOutputStream bbos = new ByteBufferOutputStream(ByteBuffer.allocate(8192));
    protected EventHandler eventHandler = new EventHandler(null, new ParalellExecutor("Event Handler"));
    private ConnectionListener listener;

    public MessengerClient(ConnectionListener eventListener) {
        this.listener = eventListener;
    }

    public EventHandler getEventHandler()
    {
        return eventHandler;
    }

    protected void register(Event event)
    {
        eventHandler.register(event);
    }

    /**
     *
     * @param address host to connect to
     * @param port port to connect to
     * @return this connection if successful or null if the server did not respond/the connection failed
     */
    public Connection connect(String address, int port)
    {
        this.port = port;
        try {
            socket = new Socket();
            // 300 * 1000 ms is five minutes; a read blocked longer throws SocketTimeoutException,
            // an IOException, which ends the reader thread as a disconnection.
            socket.setSoTimeout(300 * 1000);
            socket.setKeepAlive(true);
            try {
                socket.connect(new InetSocketAddress(address, port));
            }
            catch( ConnectException e ) {
                listener.onDisconnection( this );
                return null;
            }

            new Thread() {
                public void run() {
                    listener.onConnectionAccepted( MessengerClient.this );
                    while (socket.isConnected()) {
                        // Packet.read throws ClosedChannelException, an IOException, when the peer
                        // sends the disconnection event id, so that case also stops and notifies
                        // below.
                        try {
                            InputStream inputStream = socket.getInputStream();
                            DataInputStream dis = new DataInputStream(inputStream);

                            Packet p;
                            p = new Packet();
                            // 41 matches the data version used by Messenger.createPacketSerializer
                            // on the server side.
                            p.read(eventHandler, new DataMessageInputStream(dis), (short) 41);
                            // attach session to packet
                            p.session = getSession();

                            eventHandler.dispatch(p);
                        }
                        catch( IOException e ) {
                            MessengerClient.this.stop();
                            listener.onDisconnection( MessengerClient.this );
                            break;
                        }
                    }
                }
            }.start();
        }
        catch( IOException e ) {
            try {
                socket.close();
            } catch (IOException e1) {
            }
            return null;
        }
        return this;
    }

    public int getPort()
    {
        return port;
    }

    public String toString()
    {
        return "[" + getClass().getSimpleName() + "] client @ " + getPort();
    }

    @Override
    public void send(byte eventId, Message event) {
        try {
            // Clearing reuses one buffer per send; flip then sets limit to the body length written
            // by event.write.
            bbos.clear();
            event.write(bbos);
            ByteBuffer buf = bbos.getBuffer();
            ((Buffer) buf).flip();

            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

            // Same frame as Packet.write: short length, event id byte, body; a 10-byte body goes
            // out as 13 bytes.
            dos.writeShort(buf.limit());
            dos.writeByte(eventId);
            dos.write(buf.array(), 0, buf.limit());
            dos.flush();
        }
        catch( IOException ignored ) {
            // Closing the socket makes the reader thread's blocked read fail, which reports the
            // disconnection.
            stop();
        }
    }

    @Override
    public void onEventError(Throwable e) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {}
    }

    @Override
    public boolean isConnected() {
        // Socket.isConnected stays true after close, so isClosed is checked as well.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public SocketAddress getSocketAddress() {
        return null;
    }
}
