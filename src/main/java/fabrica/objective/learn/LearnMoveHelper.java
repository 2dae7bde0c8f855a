/*
 * Shows a drag hint across the joypad to teach movement and blocks every ground action.
 */
package fabrica.objective.learn;

import fabrica.C;
import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.objective.ObjectiveHelper;

public class LearnMoveHelper extends ObjectiveHelper {

	@Override
	protected void render(GameScreen screen, float delta) {
		// The drag end sits at 75% of the joypad's width and 40% of its height from its origin; a
		// 200x200 joypad at (10, 20) gives (160, 100).
		int x = (int) (C.gameHud.getJoypad().getActualX() + C.gameHud.getJoypad().getActualWidth() * 0.75f);
		int y = (int) (C.gameHud.getJoypad().getActualY() + C.gameHud.getJoypad().getActualHeight() * 0.4f);
		screen.tapHelper.setDraggingTarget(null, C.gameHud.getJoypad(), x, y);
	}

	@Override
	protected void onStart(GameScreen screen) {
		screen.markedEntityFilter = null;
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
		screen.tapHelper.hide();
	}
	
	@Override
	public boolean isActionAllowed(GroundAction action) {
		return false;
	}
}
