/*
 * Reacts to a clan change notice by refreshing the local player's label. The received Identifiable
 * is not read, and nothing happens until a context and player exist.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Identifiable;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class ClansChangedEvent extends Event<ClientSession, Identifiable> {

	public ClansChangedEvent() {
		super((byte) 30);
	}
	
	@Override
	public void onTriggered(ClientSession session, Identifiable data) {
		//refresh label and clan
		if (C.context != null && C.context.player != null) {
			 C.context.player.refreshLabel();
		}
	}

	@Override
	protected Identifiable create() {
		return new Identifiable();
	}
}
