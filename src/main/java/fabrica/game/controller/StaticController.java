/*
 * Handles entities without skeletal animation. Each update hands any pending reaction state to
 * react and clears it, plays state 6's effect on a pending hit, plays state 5's effect toward the
 * attack target, and then runs updateCommon.
 */
package fabrica.game.controller;

import fabrica.game.LocalEntity;

public class StaticController extends EntityController {
	public StaticController(LocalEntity entity, StaticControllerClass controllerClass) {
		super(entity, controllerClass);
	}

	@Override
	public void update(float dt) {
		if(entity.reactionState > 0) {
			react(entity.reactionState);
			entity.reactionState = 0;
		}

		if(entity.isHitEffectPending()) {
			ControllerState s = controllerClass.states[6];
			if(s != null && s.effect != null) {
				s.effect.execute(entity.spatial);
			}
		}

		// the attack effect is played once, then the attacking flag is cleared
		if(entity.attacking) {
			if(entity.attackingTarget != null) {
				ControllerState s = controllerClass.states[5];
				if(s != null && s.effect != null) {
					s.effect.execute(entity.spatial, entity.attackingTarget.spatial);
				}
			}
			entity.attacking = false;
		}

		updateCommon(dt);
	}
}
