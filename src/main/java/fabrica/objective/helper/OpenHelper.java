/*
 * While running, this helper is the screen's marked-entity filter and points at the main action
 * every frame; stopping clears the filter and hides the tap and direction helpers.
 */
package fabrica.objective.helper;

import fabrica.game.GameScreen;
import fabrica.objective.ObjectiveHelper;

/**
 * Selects the 'Open' action.
 */
public class OpenHelper extends ObjectiveHelper {
	@Override
	protected void render(GameScreen screen, float dt) {
		pointToMainAction();
	}

	@Override
	protected void onStart(GameScreen screen) {
		screen.markedEntityFilter = this;
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
		screen.tapHelper.hide();
		screen.directionHelper.hide();
	}
}
