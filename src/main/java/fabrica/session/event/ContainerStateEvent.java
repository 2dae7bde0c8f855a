/*
 * Copies a received container state into the matching local entity, creating that entity's
 * container state on first use. It then sets requestContainerStateChange so the change is applied
 * later.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.message.ContainerState;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class ContainerStateEvent extends Event<ClientSession, ContainerState> {

	public ContainerStateEvent() {
		super((byte) 9);
	}

	@Override
	public void onTriggered(ClientSession session, ContainerState data) {
		LocalEntity viewing = C.context.getEntity(data.id);
		
		if (viewing != null) {
			if (viewing.containerState == null) {
				viewing.containerState = new ContainerState();
			}
			
			viewing.containerState.copyFrom(data);
			viewing.requestContainerStateChange = true;
		} else {
			// Unknown entity ids are dropped, and the error is logged only in verbose mode.
			if (Log.verbose)
				Log.e("ContainerStateEvent entity with id " + data.id + " not found!");
		}
	}

	@Override
	protected ContainerState create() {
		return new ContainerState();
	}
}
