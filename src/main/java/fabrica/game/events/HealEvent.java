/*
 * Starts the player's heal task with the client's payload, which arrives as an Attack, and create
 * returns a new Attack for it.
 */
package fabrica.game.events;

import fabrica.api.action.Attack;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class HealEvent extends Event<Session, Attack> {

  public HealEvent() {
    super((byte) 26);
  }

  @Override
  public void onTriggered(Session session, Attack data) {
    session.player.tasks.healTask().start(data);
  }

  @Override
  protected Attack create() {
    return new Attack();
  }

}
