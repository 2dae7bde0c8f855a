/*
 * Passes each world time update from the server unchanged to the current environment; create gives
 * the Event base class a new WorldTime instance.
 */
package fabrica.session.event;

import fabrica.api.world.WorldTime;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class WorldTimeEvent extends Event<ClientSession, WorldTime> {

	public WorldTimeEvent() {
		super((byte)28);
	}

	@Override
	public void onTriggered(final ClientSession session, final WorldTime data) {
		fabrica.C.context.environment.onWorldTimeUpdate(data);
	}

	@Override
	protected WorldTime create() {
		return new WorldTime();
	}

}
