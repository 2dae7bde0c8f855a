/*
 * Field writes shared by all message serializers, so one Packet.write can target a ByteBuffer or
 * any OutputStream; the implementations shown keep only the low 16 bits in writeShort.
 */
package fabrica.network.io;

import java.io.IOException;

/**
 * Message output stream for data
 */
public interface MessageOutputStream {

    void writeByte(int v) throws IOException;

    void writeLong(long v) throws IOException;

    void writeFloat(float v) throws IOException;

    void writeInt(int v) throws IOException;

    void writeUTF(String v) throws IOException;

    void writeBoolean(boolean v) throws IOException;

    void writeShort(int v) throws IOException;
    
    void write(byte[] byteArray) throws IOException;

    void close() throws IOException;

    void flush() throws IOException;

    void clear() throws IOException;
}
