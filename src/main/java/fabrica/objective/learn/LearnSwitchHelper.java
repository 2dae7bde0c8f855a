/*
 * Points the player to the main action and acts as the screen's marked-entity filter between start
 * and stop.
 */
package fabrica.objective.learn;

import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.game.action.SwitchAction;
import fabrica.objective.ObjectiveHelper;

public class LearnSwitchHelper extends ObjectiveHelper {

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
		// With a target selected only switch actions pass; with none selected, any action passes.
		return isTargetSelected() ? action instanceof SwitchAction : true;
	}
}
