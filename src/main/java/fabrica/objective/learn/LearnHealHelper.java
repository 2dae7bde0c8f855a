/*
 * Points the player to the main action and, between start and stop, acts as the screen's
 * marked-entity filter.
 */
package fabrica.objective.learn;

import fabrica.game.GameScreen;
import fabrica.game.action.ConsumeAction;
import fabrica.game.action.GroundAction;
import fabrica.objective.ObjectiveHelper;

public class LearnHealHelper extends ObjectiveHelper {

	@Override
	protected void render(GameScreen screen, float delta) {
		pointToMainAction();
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
		// Only consume actions pass, whether or not a target is selected.
		return action instanceof ConsumeAction;
	}
}
