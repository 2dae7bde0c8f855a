/*
 * Serializes the player's quest progress as a short count followed by each QuestState. Records in
 * the pre-32 format are read and thrown away. getOrCreateQuestState returns the entry with the
 * quest's id, or appends a new one.
 */
package fabrica.game.session;

import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestState;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;
import java.util.ArrayList;

public class PlayerQuestsState extends Message
{
  public ArrayList<QuestState> quests = new ArrayList<QuestState>();

  @Override public void read(MessageInputStream in, short version) throws IOException
  {
    // Each old record is a string, a byte, then a byte count of short pairs. All of it is consumed
    // so the stream stays aligned, and the existing list is left untouched.
    if (version < 32)
    {
      // Old format: read and discard
      short size = in.readShort();

      for (int i = 0; i < size; i++)
      {
        in.readUTF();
        in.readByte();

        short sz = in.readByte();
        for (int j = 0; j < sz; j++)
        {
          in.readShort();
          in.readShort();
        }
      }
    }
    else
    {
      short size = in.readShort();

      // The list is replaced, so earlier entries are dropped.
      quests = new ArrayList<QuestState>();
      for (int i = 0; i < size; i++)
      {
        QuestState questState = new QuestState();
        questState.read(in, version);
        quests.add(questState);
      }
    }
  }

  @Override public void write(MessageOutputStream out) throws IOException
  {
    // Writing always uses the current format.
    out.writeShort(quests.size());

    for (int i = 0; i < quests.size(); i++)
    {
      quests.get(i).write(out);
    }
  }

  public QuestState getOrCreateQuestState(Quest quest)
  {
    // The first entry with a matching id wins. Because new entries are appended, a later call
    // returns the same object.
    for (QuestState questState : quests)
    {
      if (questState.id == quest.id)
      {
        return questState;
      }
    }

    QuestState questState = new QuestState(quest);
    quests.add(questState);
    return questState;
  }

  public void complete(QuestState questState)
  {
    questState.completed();
  }
}
