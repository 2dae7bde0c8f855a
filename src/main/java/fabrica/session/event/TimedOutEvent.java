/*
 * Ends the current session when the server reports a timeout; the contents of the Failure are not
 * used.
 */
package fabrica.session.event;

import fabrica.api.Failure;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class TimedOutEvent extends Event<ClientSession, Failure> {

	public TimedOutEvent() {
		super((byte)3);
	}

	@Override
	public void onTriggered(final ClientSession session, final Failure data) {
		fabrica.C.sessionManager.stopCurrentSession();
	}

	@Override
	protected Failure create() {
		return new Failure();
	}

}
