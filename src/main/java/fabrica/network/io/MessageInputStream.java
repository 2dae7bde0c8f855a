package fabrica.network.io;

import java.io.IOException;

/**
 * Message input stream for data
 */
public interface MessageInputStream {

    byte readByte() throws IOException;

    short readShort() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    float readFloat() throws IOException;

    boolean readBoolean() throws IOException;

    String readUTF() throws IOException;

    /**
     * Fills the whole array, so the result is always data.length; a short stream throws.
     */
    int read(byte[] data) throws IOException;

    int available() throws IOException;

    void close() throws IOException;
}
