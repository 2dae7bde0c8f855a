/*
 * Chases a target entity and, once in range, fires a Talk objective trigger for its dna, then
 * ends. Unlike the similar tasks here, a null or inactive target ends the task with no trigger,
 * and the task may run while the actor is dead.
 */
package fabrica.game.task;

import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.world.Entity;

public class TalkTask extends ActTaskAdapter {
	private Entity target;

	public TalkTask (Entity actor) {
		super(actor);
	}

	/** Talking is allowed while dead. */
	@Override
	protected boolean isEnabledOnDeath () {
		return true;
	}

	@Override
	public boolean onStart () {
		boolean ok;
		target = actor.world.getEntity(data.targetId);
		if (target == null) {
			ok = false;
		} else {
			chase(target);
			ok = true;
		}

		return ok;
	}

	@Override
	public boolean onUpdate (float dt, boolean inRange) {
		boolean ok = false;

		if (target != null && target.isActive()) {
			if (inRange) {
				actor.trigger(ObjectiveTriggerType.Talk, target.dna);
			} else {
				// keep chasing the target
				ok = true;
			}
		}

		return ok;
	}

	@Override
	public void onDispose () {
		target = null;
	}
}
