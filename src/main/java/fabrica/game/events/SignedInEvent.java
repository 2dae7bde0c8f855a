/*
 * Clears the session's initializing flag when the client confirms sign-in. Until then, MoveEvent
 * ignores moves. It also logs the session when verbose logging is on.
 */
package fabrica.game.events;

import fabrica.api.Identifiable;
import fabrica.game.session.Session;
import fabrica.network.Event;
import fabrica.utils.Log;

public class SignedInEvent extends Event<Session, Identifiable> {

  public SignedInEvent() {
    super((byte) 2);
  }

  @Override
  public void onTriggered(Session session, Identifiable data) {
    session.initializing = false;
    if (Log.verbose) {
      Log.v("Session signed in: " + session);
    }
  }

  @Override
  protected Identifiable create() {
    return new Identifiable();
  }

}
