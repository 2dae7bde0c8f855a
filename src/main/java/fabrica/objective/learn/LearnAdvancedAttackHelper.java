/*
 * While the objective runs, points the player to the attack action each frame and registers this
 * helper as the screen's marked-entity filter, clearing it on stop.
 */
package fabrica.objective.learn;

import fabrica.game.GameScreen;
import fabrica.objective.ObjectiveHelper;

public class LearnAdvancedAttackHelper extends ObjectiveHelper {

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
	
	
}
