/*
 * Netty counterpart of ByteBufferInputStream: reads the same field layout from a ByteBuf and
 * advances its reader index, so MessageDecoder can hand the inbound buffer straight to
 * Packet.read. Reading beyond the readable bytes throws Netty's IndexOutOfBoundsException.
 */
package fabrica.network.netty;

import fabrica.network.io.MessageInputStream;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ByteBufInputStream implements MessageInputStream {
    private final Charset UTF8;
    private final ByteBuf buffer;

    public ByteBufInputStream(ByteBuf byteBuffer) {
        UTF8 = Charset.forName("UTF-8");
        buffer = byteBuffer;
    }

    public byte readByte() throws IOException {
        return this.buffer.readByte();
    }

    public String readUTF() throws IOException {
        // A count of zero or less yields the empty string; a count of 5 with 3 readable bytes
        // throws IOException before any string bytes are consumed.
        short stringSize = this.buffer.readShort();
        String s;
        if (stringSize > 0) {
            if (stringSize > this.buffer.readableBytes()) {
                throw new IOException("String size exceeds available data: " + stringSize);
            }
            byte[] bytes = new byte[stringSize];
            this.buffer.readBytes(bytes);
            s = new String(bytes, UTF8);
        } else {
            s = "";
        }
        return s;
    }

    public float readFloat() throws IOException {
        return this.buffer.readFloat();
    }

    public boolean readBoolean() throws IOException {
        // ByteBuf.readBoolean treats any nonzero byte as true, while ByteBufferInputStream accepts
        // only 1.
        return this.buffer.readBoolean();
    }

    public short readShort() throws IOException {
        return this.buffer.readShort();
    }

    public long readLong() throws IOException {
        return this.buffer.readLong();
    }

    public int readInt() throws IOException {
        return this.buffer.readInt();
    }

    public void close() throws IOException {
        // nothing
    }

    public int available() throws IOException {
        return this.buffer.readableBytes();
    }

    /**
     * Covers the readable bytes; reading the returned buffer does not move this stream's reader
     * index.
     */
    public ByteBuffer getBuffer() {
        return this.buffer.nioBuffer();
    }

    @Override
    public int read(byte[] data) throws IOException {
        // Throws unless data.length bytes are readable, so the result is always the array length.
        this.buffer.readBytes(data);
        return data.length;
    }
}
