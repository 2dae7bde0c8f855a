/*
 * Updates one item in the local player's container, found by its first entity id, and then marks
 * the player's items as modified. Updates for items not found in the container are dropped.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.message.ItemState;
import fabrica.network.Event;
import fabrica.session.ClientSession;

/**
 * This class sync client item with server
 */
public class ItemStateUpdateEvent extends Event<ClientSession, ItemState> {
	
	public ItemStateUpdateEvent() {
		super((byte) 34);
	}
	
	@Override
	public void onTriggered(ClientSession session, ItemState data) {
		ItemState itemState = C.context.player.containerState.findByFirstEntityId(data.firstEntityId);
		if(itemState != null) {
			itemState.copyFrom(data);
			C.context.setPlayerItemLastModified();
		}
	}

	@Override
	protected ItemState create() {
		return new ItemState();
	}
}
