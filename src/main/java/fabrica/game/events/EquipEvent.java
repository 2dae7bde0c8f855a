/*
 * Starts the player's equip task with the Equip payload received from the client, and create
 * returns a new Equip object.
 */
package fabrica.game.events;

import fabrica.api.action.Equip;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class EquipEvent extends Event<Session, Equip> {

  public EquipEvent() {
    super((byte) 38);
  }

  @Override
  public void onTriggered(Session session, Equip data) {
    session.player.tasks.equipTask().start(data);
  }

  @Override
  protected Equip create() {
    return new Equip();
  }

}
