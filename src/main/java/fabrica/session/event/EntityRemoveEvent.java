/*
 * Removes from the game context each entity whose identifier sits in the first size slots of the
 * received list, in list order.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.IdentifiableList;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class EntityRemoveEvent extends Event<ClientSession, IdentifiableList> {

	public EntityRemoveEvent() {
		super((byte) 8);
	}
	
	@Override
	public void onTriggered(ClientSession session, IdentifiableList data) {
		for (int i = 0; i < data.size; ++i) {
			C.context.removeEntity(data.items[i]);
		}
	}

	@Override
	protected IdentifiableList create() {
		return new IdentifiableList();
	}
}
