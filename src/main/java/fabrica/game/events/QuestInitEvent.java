/*
 * Finds the quest matching the client's questId in S.quests and passes the result to the session's
 * acceptQuest. create returns a new QuestInit.
 */
package fabrica.game.events;

import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestInit;
import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class QuestInitEvent extends Event<Session, QuestInit> {

  public QuestInitEvent() {
    super((byte) 23);
  }

  @Override
  protected QuestInit create() {
    return new QuestInit();
  }

  @Override
  public void onTriggered(Session session, QuestInit data) {
    Quest quest = S.quests.findQuest(data.questId);
    session.acceptQuest(quest);
  }

}
