/*
 * Spins its entity around the vertical axis at 45 degrees per second of update time and plays a
 * pending reaction once before the common update.
 */
package fabrica.game.controller;

import fabrica.game.LocalEntity;

public class GameCreditController extends EntityController {
	private float rotationTime;

	public GameCreditController(LocalEntity entity, GameCreditControllerClass controllerClass) {
		super(entity, controllerClass);
	}

	@Override
	public void update(float dt) {
		if (entity.reactionState > 0) {
			react(entity.reactionState);
			entity.reactionState = 0;
		}
		rotationTime += dt;
		entity.spatial.rotation.setFromAxis(0,1,0,45 * rotationTime);
		entity.spatial.updateModelMatrix();
		updateCommon(dt);
	}
}
