package fabrica.game.session;

import fabrica.api.message.EntityState;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;

public class SessionEntity extends EntityState {

	private boolean ackReceived; // received ACK from client
	private boolean hasCachedState;
	public boolean visible;
	public final Entity entity;

	public SessionEntity(Entity entity) {
		this.id = entity.state.id;
		this.entity = entity;
		this.availableStates = entity.state.availableStates;

		// Initialize with all the current data in case this is a new client that has just connected
		this.copyFrom(entity.state.availableStates, entity.state, true);
	}

	/**
	 * Returns true when there is something to send: either the entity has modified states or a
	 * snapshot cached by cacheLastModified is still pending.
	 */
	public boolean sync(boolean ignoreMotionState) {
		synchronized (this) {
			if (entity.state.modifiedStates > 0 || hasCachedState) {
				byte modifiedStates = entity.state.modifiedStates;
				EntityData state = entity.state;
				// The maximums are brought up to date before the copy, so this sync sends them.
				this.entity.state.maxEnergy = entity.maxEnergy();
				this.entity.state.maxHealth = entity.maxHealth();
				this.copyFrom(modifiedStates, state, !hasCachedState);
				// Done after the copy so the copy cannot add this state back.
				if (ignoreMotionState) this.removeState((byte) 16);
				// The pending snapshot is consumed by this sync.
				hasCachedState = false;
				return true;
			} else {
				return false;
			}
		}
	}
	
	public boolean cacheLastModified() {
		synchronized(this) {
			if (entity.state.modifiedStates > 0) {
				// Keeps this snapshot pending so the next sync reports a change even if nothing is
				// modified by then.
				hasCachedState = true;
				this.copyFrom(entity.state.modifiedStates, entity.state, false);
				return true;
			} else {
				return false;
			}
		}
	}
}
