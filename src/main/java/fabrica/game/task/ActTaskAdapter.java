package fabrica.game.task;

import fabrica.api.action.Act;
import fabrica.game.world.Entity;

public abstract class ActTaskAdapter extends ActionTask<Act> {

	protected boolean isPlayerZombieAllowed;
	protected final Act data = new Act();

	public ActTaskAdapter(Entity entity) {
		super(entity);
	}

	@Override
	protected boolean onPrepare(Act data) {
		// Check if the Actor inherited the player's task but is not really a Zombie Player Object
		if (!this.active && (isPlayerZombieAllowed || !this.actor.isPlayerZombie())) {
			this.data.copyFrom(data);
			return true;

		} else {
			return false;
		}
	}
}
