/*
 * Starts the player's marker task with the Marker payload received from the client, and create
 * returns a new Marker object.
 */
package fabrica.game.events;

import fabrica.api.action.Marker;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class MarkEvent extends Event<Session, Marker> {

  public MarkEvent() {
    super((byte) 21);
  }

  @Override
  public void onTriggered(Session session, Marker data) {
    session.player.tasks.markerTask().start(data);
  }

  @Override
  protected Marker create() {
    return new Marker();
  }

}
