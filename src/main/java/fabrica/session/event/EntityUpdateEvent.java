/*
 * Applies server updates to entities already in the context, copying only the modified states and
 * setting requestStateChange. EntityState objects are taken from a pool and are freed back to it
 * once an update is applied.
 */
package fabrica.session.event;

import com.badlogic.gdx.utils.Pool;

import fabrica.C;
import fabrica.api.message.EntityState;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class EntityUpdateEvent extends Event<ClientSession, EntityState> {

	private Pool<EntityState> pool = new Pool<EntityState>() {
		@Override
		protected EntityState newObject () {
			return new EntityState();
		}
	};
	
	public EntityUpdateEvent() {
		super((byte) 7);
	}

	@Override
	public void onTriggered(ClientSession session, EntityState entity) {
		LocalEntity found = C.context.getEntity(entity.id);
		
		// only react if the client has knowledge of the entity
		if (found != null) {
			found.state.copyFrom(entity.modifiedStates, entity, false);
			found.requestStateChange = true;
			// Both create and onTriggered use the pool, so each access is synchronized on it.
			synchronized (pool) {
				pool.free(entity); 
			}
		}
	}

	@Override
	protected EntityState create() {
		synchronized (pool) {
			return pool.obtain();
		}
	}
}
