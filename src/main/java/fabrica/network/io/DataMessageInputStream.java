package fabrica.network.io;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Message input stream backed by InputStream, the mirror of DataMessageOutputStream: strings are
 * read as DataInputStream.readUTF reads them. DataInputStream.read(byte[]) is final and may return
 * fewer bytes, so this wraps one instead of extending it.
 */
public class DataMessageInputStream extends FilterInputStream implements MessageInputStream {
    private final DataInputStream data;

    public DataMessageInputStream(InputStream in) {
        super(in);
        data = new DataInputStream(in);
    }

    public byte readByte() throws IOException {
        return data.readByte();
    }

    public short readShort() throws IOException {
        return data.readShort();
    }

    public int readInt() throws IOException {
        return data.readInt();
    }

    public long readLong() throws IOException {
        return data.readLong();
    }

    public float readFloat() throws IOException {
        return data.readFloat();
    }

    public boolean readBoolean() throws IOException {
        return data.readBoolean();
    }

    public String readUTF() throws IOException {
        return data.readUTF();
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        // Fills the whole array or throws EOFException, as ByteBufferInputStream does.
        data.readFully(bytes);
        return bytes.length;
    }
}
