/*
 * Points the player to the attack action each frame and, between start and stop, acts as the
 * screen's marked-entity filter, letting through only combat actions on a selected target.
 */
package fabrica.objective.learn;

import fabrica.game.GameScreen;
import fabrica.game.action.CombatAction;
import fabrica.game.action.GroundAction;
import fabrica.objective.ObjectiveHelper;

public class LearnAttackHelper extends ObjectiveHelper {

	@Override
	protected void render(GameScreen screen, float delta) {
		// show attack action pointer
		pointToAttackAction();
	}

	@Override
	protected void onStart(GameScreen screen) {
		screen.markedEntityFilter = this;
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
	}
	
	@Override
	public boolean isActionAllowed(GroundAction action) {
		// With no target selected nothing passes, combat action or not.
		return isTargetSelected() && action instanceof CombatAction;
	}
}
