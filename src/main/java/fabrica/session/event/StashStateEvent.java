/*
 * Stores a container state from the server on the matching local entity and raises
 * requestStashStateChange so that later code can act on the new stash.
 */
package fabrica.session.event;

import fabrica.api.message.ContainerState;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

/**
 * <pre>
 * A client is viewing an entity's stash.
 * </pre>
 *
 */
public class StashStateEvent extends Event<ClientSession, ContainerState> {

	public StashStateEvent() {
		super((byte)40);
	}

	@Override
	public void onTriggered(final ClientSession session, final ContainerState data) {
		final LocalEntity viewing = fabrica.C.context.getEntity(data.id);
		// Unknown ids are dropped, and the error is logged only in verbose mode.
		if (viewing != null) {
			if (Log.verbose)Log.v("Viewing stash, size=" + data.size + " weight=" + (int) viewing.state.weight);
			viewing.stashState = data;
			// The flag is raised after stashState is assigned, so any reader of the flag finds the
			// new data.
			viewing.requestStashStateChange = true;
		} else if (Log.verbose) Log.e("StashStateEvent entity with id " + data.id + " not found!");
	}

	@Override
	protected ContainerState create() {
		return new ContainerState();
	}

}
