package fabrica.network;

import fabrica.network.io.ByteBufferInputStream;
import fabrica.network.io.ByteBufferOutputStream;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;

/**
 * A packet is the byte data that is sent through network. Converts Packets to the low level representation and vice versa
 *
 */
public class PacketSerializer
{
    private final ByteBufferInputStream in;
    private final ByteBufferOutputStream out;
    private EventHandler eventHandler;
    private short dataVersion;

    public PacketSerializer( EventHandler eventHandler, short dataVersion, int maxPacketSize) throws IOException
    {
        this.eventHandler = eventHandler;
        this.dataVersion = dataVersion;

        //create buffers
        in = new ByteBufferInputStream( ByteBuffer.allocate( maxPacketSize ) );
        out = new ByteBufferOutputStream( ByteBuffer.allocate( maxPacketSize ) );
    }

    /**
     * Translate (reconstitute) packet from byte array message data
     *
     * @param socketChannel is the source of data for reading messages
     * @return a packet if all key packet data could be read, or null if stream does not have enough data
     */
    public Packet readPacket( SocketChannel socketChannel ) throws IOException
    {
        Packet packet;

        ByteBuffer buffer = in.getBuffer();
        int readSize = socketChannel.read( buffer );

        if( readSize < 0 ) {
            // channel can no longer continue reading, could be that the connection was shutdown
            throw new ClosedChannelException();
        }

        // header: message size (short) and event id (byte)
        if( buffer.position() >= Packet.HEADER_SIZE ) {
            //see if any of the pending packet is completed as a result of appending data to the buffer
            int invokingPacketFullSize = buffer.getShort( 0 ) + Packet.HEADER_SIZE;
            int bufferPosition = buffer.position();
            // requiring that the message is completely available in the incoming array, this can fail if buffer is too small
            if( bufferPosition >= invokingPacketFullSize ) {
                // make available for reading, then compact the leftover data
                ((Buffer) buffer).flip();
                packet = new Packet();
                packet.read( eventHandler, in, dataVersion );
                    buffer.compact();
            }
            else {
                packet = null;
            }
        }
        else {
            packet = null;
        }

        return packet;
    }

    public void writePacket( SocketChannel socketChannel, Packet packet ) throws IOException
    {
        packet.write( out );
        ((Buffer) out.getBuffer()).flip();
        socketChannel.write( out.getBuffer() );
        out.getBuffer().compact();
    }
}
