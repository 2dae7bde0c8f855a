/*
 * Passes each world state update from the server unchanged to the current environment; create
 * gives the Event base class a new WorldState instance.
 */
package fabrica.session.event;

import fabrica.api.world.WorldState;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class WorldUpdateEvent extends Event<ClientSession, WorldState> {

	public WorldUpdateEvent() {
		super((byte)10);
	}

	@Override
	public void onTriggered(final ClientSession session, final WorldState data) {
		fabrica.C.context.environment.onWorldUpdated(data);
	}

	@Override
	protected WorldState create() {
		return new WorldState();
	}

}
