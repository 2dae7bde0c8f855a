/*
 * Identifies a character by a long id; that value is the whole payload, written and read as eight
 * bytes.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Leave extends Message {
    public long charId;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        charId = in.readLong();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeLong(charId);
    }
}
