/*
 * Forwards a client sign-out notice to session.onSignedOut, logging it first when verbose logging
 * is on. The Identifiable payload is not read.
 */
package fabrica.game.events;

import fabrica.api.Identifiable;
import fabrica.game.session.Session;
import fabrica.network.Event;
import fabrica.utils.Log;

public class SignedOutEvent extends Event<Session, Identifiable> {

  public SignedOutEvent() {
    super((byte) 45);
  }

  @Override
  public void onTriggered(Session session, Identifiable data) {
    if (Log.verbose) {
      Log.v(session + " signed out");
    }
    session.onSignedOut();
  }

  @Override
  protected Identifiable create() {
    return new Identifiable();
  }

}
