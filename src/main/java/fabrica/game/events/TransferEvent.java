/*
 * Starts the player's transfer task with the Transfer payload received from the client, and create
 * returns a new Transfer object.
 */
package fabrica.game.events;

import fabrica.api.action.Transfer;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class TransferEvent extends Event<Session, Transfer> {

  public TransferEvent() {
    super((byte) 14);
  }

  @Override
  public void onTriggered(Session session, Transfer data) {
    session.player.tasks.transferTask().start(data);
  }

  @Override
  protected Transfer create() {
    return new Transfer();
  }

}
