/*
 * Reads message fields back from a ByteBuffer in the layout ByteBufferOutputStream writes:
 * primitives in the buffer's byte order, one byte per boolean, and strings as a signed 16-bit byte
 * count followed by UTF-8 bytes. Each read advances the buffer's position, and reading past the
 * limit throws the unchecked BufferUnderflowException.
 */
package fabrica.network.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Input stream to read data of messages from network
 */
public class ByteBufferInputStream implements MessageInputStream {
    private final Charset UTF8;
    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer byteBuffer) {
        UTF8 = Charset.forName("UTF-8");
        buffer = byteBuffer;
    }

    public byte readByte() throws IOException {
        return this.buffer.get();
    }

    public String readUTF() throws IOException {
        // A count of zero or less yields the empty string and reads nothing after it; a count of 5
        // with 3 bytes left throws IOException before any string bytes are taken.
        short stringSize = this.buffer.getShort();
        String s;
        if (stringSize > 0) {
            if (stringSize > this.buffer.remaining()) {
                throw new IOException("String size exceeds available data: " + stringSize);
            }
            byte[] bytes = new byte[stringSize];
            this.buffer.get(bytes);
            s = new String(bytes, UTF8);
        } else {
            s = "";
        }
        return s;
    }

    public float readFloat() throws IOException {
        return this.buffer.getFloat();
    }

    public boolean readBoolean() throws IOException {
        // Only the byte 1 reads as true; any other value reads as false.
        return this.buffer.get() == (byte) 1;
    }

    public short readShort() throws IOException {
        return this.buffer.getShort();
    }

    public long readLong() throws IOException {
        return this.buffer.getLong();
    }

    public int readInt() throws IOException {
        return this.buffer.getInt();
    }

    public void close() throws IOException {
        // nothing
    }

    public int available() throws IOException {
        // Bytes between the buffer's position and its limit.
        return this.buffer.remaining();
    }

    public ByteBuffer getBuffer() {
        return this.buffer;
    }

    @Override
    public int read(byte[] data) throws IOException {
        // Fills the whole array or throws on underflow, so the result is always data.length.
        this.buffer.get(data);
        return data.length;
    }
}
