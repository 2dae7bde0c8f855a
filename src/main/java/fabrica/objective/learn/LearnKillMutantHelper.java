/*
 * Points the player to the attack action each frame. If the purchase suggestion panel is showing,
 * the hint points at that panel instead.
 */
package fabrica.objective.learn;

import fabrica.C;
import fabrica.game.GameScreen;
import fabrica.objective.ObjectiveHelper;

public class LearnKillMutantHelper extends ObjectiveHelper {

	@Override
	protected void render(GameScreen screen, float delta) {
		if (C.gameHud.getPurchaseSuggestionHud().visible) {		
			C.game.tapHelper.setTargetUI(C.gameHud.getPurchaseSuggestionHud());
			return;
		}
		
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
		// Hides the hint, which render may have left on the purchase panel.
		C.game.tapHelper.hide();
	}
}
