/*
 * Collects a player's saved session into one message. It holds the key, flags, quests, stats,
 * credits, notifications, character data and class levels. read must consume fields in the same
 * order that write emits them. asByteArray puts version 41 first, so a later read takes the newest
 * branches.
 */
package fabrica.game.session;

import com.badlogic.gdx.utils.Array;

import fabrica.api.message.Chat;
import fabrica.game.data.EntityData;
import fabrica.network.Message;
import fabrica.network.io.DataMessageOutputStream;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PlayerState extends Message
{
  public String sessionKey;
  public int flags;

  public final PlayerQuestsState quests = new PlayerQuestsState();
  public final PlayerStats stats = new PlayerStats();
  public final PlayerCredits credits = new PlayerCredits();
  public final Array<Chat> notifications = new Array<Chat>(Chat.class);
  public final EntityData character = new EntityData();
  public final PlayerClass playerClass = new PlayerClass();

  @Override public void read(MessageInputStream in, short version) throws IOException
  {
    sessionKey = in.readUTF();
    flags = in.readInt();

    // Sub-states are read in the same fixed order as write.
    quests.read(in, version);
    stats.read(in, version);

    credits.read(in, version);

    {
      short notificationsSize = in.readShort();
      // Clearing first stops a second read from duplicating notifications.
      notifications.clear();

      for (int i = 0; i < notificationsSize; i++)
      {
        Chat notification = new Chat();
        notification.read(in, version);
        notifications.add(notification);
      }
    }

    // A failed character read is logged and not rethrown, so reading goes on to the class data.
    try
    {
      character.readData(in, version);
    }
    catch (IOException e)
    {
      Log.report("Failed to load character data", e);
    }

    // Class data is only present from version 34 on
    if(version >= 34)
      playerClass.read(in, version);
    
  }

  @Override public void write(MessageOutputStream out) throws IOException
  {
    out.writeUTF(sessionKey);
    out.writeInt(flags);

    quests.write(out);
    stats.write(out);

    credits.write(out);

    out.writeShort(notifications.size);
    for (int i = 0; i < notifications.size; i++)
    {
      // items may be longer than size, so the loop is bounded by size.
      notifications.items[i].write(out);
    }

    character.writeData(out);

    playerClass.write(out);
    
  }

  public ByteArrayOutputStream asByteArray() throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    MessageOutputStream out = new DataMessageOutputStream(baos);
    // The version short precedes the fields, matching the version argument that read expects.
    out.writeShort(41);
    write(out);
    return baos;
  }
}
