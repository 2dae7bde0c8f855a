/*
 * Lets any OutputStream take MessageOutputStream writes, using DataOutputStream's big-endian
 * methods; clear has no meaning for a stream and throws.
 */
package fabrica.network.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Message output stream backed by OutputStream
 */
public class DataMessageOutputStream extends DataOutputStream implements MessageOutputStream {
    public DataMessageOutputStream(OutputStream out) {
        super(out);
    }

    public void clear() throws IOException {
        throw new UnsupportedOperationException();
    }
}
