/*
 * Carries a single short, nicknameColorDna, as the entire payload, moved with one readShort and
 * one writeShort.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class PlayerModifiers extends Message {
    public short nicknameColorDna;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        nicknameColorDna = in.readShort();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeShort(nicknameColorDna);
    }
}
