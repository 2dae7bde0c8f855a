/*
 * Keeps a player's counters and timestamps, written and read in the same order. lastModified is
 * not serialized.
 */
package fabrica.game.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class PlayerStats extends Message
{
  public long lastModified;
  public long creationTimestamp;
  public long lastSignInTimestamp;

  public int kill;
  public int craft;
  public int death;
  public int friendlyFire;

  @Override public void read(MessageInputStream in, short version) throws IOException
  {
    creationTimestamp = in.readLong();
    lastSignInTimestamp = in.readLong();

    kill = in.readInt();
    craft = in.readInt();
    death = in.readInt();
    friendlyFire = in.readInt();
  }

  @Override public void write(MessageOutputStream out) throws IOException
  {
    out.writeLong(creationTimestamp);
    out.writeLong(lastSignInTimestamp);

    out.writeInt(kill);
    out.writeInt(craft);
    out.writeInt(death);
    out.writeInt(friendlyFire);
  }

  public void setModified()
  {
    // System.nanoTime is monotonic, not wall-clock time, so this value is only comparable to other
    // nanoTime readings.
    lastModified = System.nanoTime();
  }
}
