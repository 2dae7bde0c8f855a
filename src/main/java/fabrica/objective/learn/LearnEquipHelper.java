/*
 * Points the player to the main action and, while this helper is the screen's filter, lets through
 * only equip actions.
 */
package fabrica.objective.learn;

import fabrica.game.GameScreen;
import fabrica.game.action.EquipAction;
import fabrica.game.action.GroundAction;
import fabrica.objective.ObjectiveHelper;

public class LearnEquipHelper extends ObjectiveHelper {

	@Override
	protected void render(GameScreen screen, float delta) {
		// The filter is set on every frame because onStart is empty.
		screen.markedEntityFilter = this;
		pointToMainAction();
	}

	@Override
	protected void onStart(GameScreen screen) {
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
		
	}
	
	@Override
	public boolean isActionAllowed(GroundAction action) {
		return action instanceof EquipAction;
	}
}
