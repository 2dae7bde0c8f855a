/*
 * Points the player to the attack action and, while active, acts as the marked-entity filter that
 * lets through only combat actions on a selected target.
 */
package fabrica.objective.learn;

import fabrica.C;
import fabrica.game.GameScreen;
import fabrica.game.action.CombatAction;
import fabrica.game.action.GroundAction;
import fabrica.objective.ObjectiveHelper;

public class LearnShootHelper extends ObjectiveHelper {

	@Override
	protected void render(GameScreen screen, float delta) {
		// show attack action pointer
		pointToAttackAction();
	}

	@Override
	protected void onStart(GameScreen screen) {
		screen.markedEntityFilter = this;
		// Selection is cleared at start, so nothing passes until a target is picked again.
		C.context.setSelected(null);
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
	}
	
	@Override
	public boolean isActionAllowed(GroundAction action) {
		return isTargetSelected() ? action instanceof CombatAction : false;
	}
}
