/*
 * Starts the player's label task with the EntityLabel payload the client sent, and create returns
 * a new EntityLabel for that payload.
 */
package fabrica.game.events;

import fabrica.api.action.EntityLabel;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class LabelEvent extends Event<Session, EntityLabel> {

  public LabelEvent() {
    super((byte) 18);
  }

  @Override
  public void onTriggered(Session session, EntityLabel data) {
    session.player.tasks.labelTask().start(data);
  }

  @Override
  protected EntityLabel create() {
    return new EntityLabel();
  }

}
