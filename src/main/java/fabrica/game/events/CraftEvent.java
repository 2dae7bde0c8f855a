/*
 * Starts the player's craft task with the Craft payload the client sent, and create returns a new
 * Craft for that payload.
 */
package fabrica.game.events;

import fabrica.api.action.Craft;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class CraftEvent extends Event<Session, Craft> {

  public CraftEvent() {
    super((byte) 16);
  }

  @Override
  public void onTriggered(Session session, Craft data) {
    session.player.tasks.craftTask().start(data);
  }

  @Override
  protected Craft create() {
    return new Craft();
  }

}
