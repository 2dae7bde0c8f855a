/*
 * Morphs a target entity into the dna given by data.parentId once the actor has chased it into
 * range. Player zombies may use this task, and the dna id must be positive after the cast to
 * short. Before the morph, reach is checked again with actionRange, and when that check fails a
 * denial is sent instead.
 */
package fabrica.game.task;

import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.world.Entity;
import fabrica.utils.Log;

public class SwitchTask extends ActTaskAdapter {
	private Entity target;
	private short newDnaId;

	public SwitchTask (Entity actor) {
		super(actor);

		isPlayerZombieAllowed = true;
	}

	@Override
	public boolean onStart () {
		boolean ok = false;
		target = actor.world.getEntity(data.targetId);
		newDnaId = (short)data.parentId;

		if (newDnaId > 0 && target != null && actor.access(target)) {
			chase(target);
			ok = true;
		}

		return ok;
	}

	@Override
	public boolean onUpdate (float dt, boolean inRange) {
		boolean ok = false;
		if (target == null || target.isActive()) {
			if (inRange) {
				// Being in range alone does not allow the switch.
				if (!actor.canReach(target, actionRange)) {
					actor.deny(Denial.CantReach);
				} else {
					// let's do it
					target.morph(DnaMap.get(newDnaId), false);

					if (Log.verbose) { Log.v(actor + " switched " + target); }

					target.react(Reaction.Switch);
					actor.trigger(ObjectiveTriggerType.Switch, target.dna);

					actor.react(Reaction.Use);
				}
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
