/*
 * Writes message fields into a caller-owned ByteBuffer at its current position, in the layout
 * ByteBufferInputStream reads back. Nothing is sent from here: flush flips the buffer for reading
 * and clear resets it, so the caller decides when a message is complete. Writing past the buffer's
 * limit throws the unchecked BufferOverflowException.
 */
package fabrica.network.io;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Output stream to write data of messages in network
 */
public class ByteBufferOutputStream implements MessageOutputStream {
    private final Charset UTF8;
    private final ByteBuffer buffer;

    public ByteBufferOutputStream(ByteBuffer buffer) {
        this.UTF8 = Charset.forName("UTF-8");
        this.buffer = buffer;
    }

    @Override
    public void writeByte(int v) throws IOException {
        buffer.put((byte) v);
    }

    @Override
    public void writeLong(long v) throws IOException {
        this.buffer.putLong(v);
    }

    @Override
    public void writeFloat(float v) throws IOException {
        this.buffer.putFloat(v);
    }

    @Override
    public void writeInt(int v) throws IOException {
        this.buffer.putInt(v);
    }

    public void writeUTF(String v) throws IOException {
        // Null and empty strings both become a count of 0 and read back as the empty string; the
        // count is the UTF-8 byte length, so "é" writes a count of 2 followed by two bytes.
        if (v != null && v.length() > 0) {
            byte[] bytes = v.getBytes(UTF8);
            this.buffer.putShort((short) bytes.length);
            this.buffer.put(bytes);
        } else {
            this.buffer.putShort((short) 0);
        }
    }

    @Override
    public void writeBoolean(boolean v) throws IOException {
        // Written as 1 or 0, which matches readBoolean's rule that only 1 is true.
        this.buffer.put(v ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeShort(int v) throws IOException {
        // Keeps only the low 16 bits of the int.
        this.buffer.putShort((short) v);
    }

    @Override
    public void write(byte[] byteArray) throws IOException {
        this.buffer.put(byteArray);
    }

    @Override
    public void close() throws IOException {
    }

    /**
     * Flips the buffer, setting the limit to the bytes written and the position to 0, so it must
     * follow the last write and come before the buffer is read.
     */
    @Override
    public void flush() throws IOException {
        ((Buffer) this.buffer).flip();
    }

    @Override
    public void clear() throws IOException {
        ((Buffer) this.buffer).clear();
    }

    public ByteBuffer getBuffer() {
        return this.buffer;
    }
}
