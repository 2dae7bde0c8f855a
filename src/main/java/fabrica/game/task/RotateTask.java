/*
 * Turns a target entity by 90 degrees in one tick, when the actor may access and modify it and,
 * outside private worlds, owns it. The new rotation is checked against the world's location rules
 * first, so a blocked turn just fails.
 */
package fabrica.game.task;

import fabrica.api.action.Reaction;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.world.Entity;

public class RotateTask extends ActTaskAdapter {
	private Entity target;

	public RotateTask (Entity actor) {
		super(actor);
	}

	@Override
	public boolean onStart () {
		boolean ok = false;
		target = actor.world.getEntity(data.targetId);
		if (target != null && actor.access(target)) {
			// must be ours to move
			if (actor.canModify(target)) {
				boolean yours;
				if (actor.world.channelState.isPrivate()) {
					// always yours in a private world
					yours = true;
				} else {
					yours = actor.state.hasOwnership(target.state);
				}

				if (yours) {
					// The check uses the rotation plus 90 at the same coordinates, so 270 becomes
					// 360, which is then passed on as a short.
					if (actor.world.isValidLocation(target.dna, target.state.x, target.state.y, target.state.rotation + 90)) {
						target.world.rotateEntity(target, (short)(target.state.rotation + 90));
						actor.state.setPositionState(target.state.rotation);
						target.react(Reaction.Rotate);
						actor.trigger(ObjectiveTriggerType.Rotate, target.dna);

						ok = true;
					}
				}
			}
		}

		return ok;
	}

	@Override
	public boolean onUpdate (float dt, boolean inRange) {
		// always a 1 tick operation (so 1 tick of action lag)
		return false;
	}

	@Override
	public void onDispose () {
		target = null;
	}
}
