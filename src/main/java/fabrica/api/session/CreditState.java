/*
 * Carries the two credit balances as longs; lastModified is kept only locally, as read and write
 * never touch it.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class CreditState extends Message {
    public transient long lastModified;

    public long gameCredit;
    public long premiumCredit;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        gameCredit = in.readLong();
        premiumCredit = in.readLong();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeLong(gameCredit);
        out.writeLong(premiumCredit);
    }

    public void setModified() {
        // nanoTime has no fixed origin, so this stamp is only comparable with others taken in the
        // same JVM.
        lastModified = System.nanoTime();
    }
}
