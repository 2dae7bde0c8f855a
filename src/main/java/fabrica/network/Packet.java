package fabrica.network;

import fabrica.network.io.DataMessageOutputStream;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;

/**
 * Data that is sent by the server/client. Contains message header info and the actual message itself
 *
 */
public class Packet
{
    /**
     * Event ID needed by the EventHandler to de-serialize data to the appropriate event
     */
    public byte eventId;
    /**
     * Size specified in the packet header for the serialized message data, should match {@link #messageData} size
     */
    public int messageSize;
    /**
     * Message serialized as byte array
     */
    public byte[] messageData;
    static final int MAX_SIZE = 32770;
    static final int MAX_MESSAGE_SIZE = 32767;
    static final int HEADER_SIZE = Short.SIZE / Byte.SIZE + Byte.SIZE / Byte.SIZE;
    /**
     * De-serialized message instance
     */
    private transient Message message;
    /**
     * Tie to a client to prevent unwanted packet interference between clients
     */
    protected transient BaseSession session;

    public Packet( BaseSession session )
    {
        this.session = session;
    }

    /**
     * Create the packet and serialize the message
     *
     * @param session is the client session
     * @param eventId used for addressing the packet to a particular event
     * @param message for the event
     */
    public Packet( BaseSession session, byte eventId, Message message ) throws IOException
    {
        this.session = session;
        writeData( eventId, message );
    }

    public Packet()
    {
    }

    public Packet( byte eventId, Message message ) throws IOException
    {
        writeData( eventId, message );
    }

    private void writeData( byte eventId, Message message ) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); DataMessageOutputStream out = new DataMessageOutputStream( baos );

        message.write( out );
        messageData = baos.toByteArray();

        this.eventId = eventId;
        messageSize = messageData.length;

        if( messageSize > MAX_MESSAGE_SIZE ) {
            throw new IOException( "Message is too long (" + messageSize + "), max size is " + MAX_MESSAGE_SIZE );
        }
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        // size first for skipping data if event not registered, then a byte to dispatch the data as an event
        out.writeShort( messageSize );
        out.writeByte( eventId );
        out.write( messageData );
    }

    public void read( EventHandler eventHandler, MessageInputStream in, short dataVersion ) throws IOException
    {
        messageSize = in.readShort();
        if( messageSize < 0 ) {
            throw new IOException( "Invalid message size " + messageSize );
        }
        eventId = in.readByte();
        if( eventId == EventHandler.EVENT_DISCONNECTED ) {
            // pending disconnection
            throw new ClosedChannelException();
        }

        if( eventId < 0 || eventId >= eventHandler.events.length ) {
            throw new IOException( "Event not registered. Id " + eventId );
        }
        Event event = eventHandler.events[eventId];
        if( event == null ) {
            throw new IOException( "Event not registered. Id " + eventId );
        }

        message = event.alloc();
        message.read( in, dataVersion );
    }

    public Message getMessage()
    {
        return message;
    }

    public String toString()
    {
        return "{Packet Evt=" + eventId + " Size=" + messageSize + "}";
    }
}
