/*
 * Guides the player to activate a wave by choosing one tap-helper target each frame. While the
 * activate-wave hud is visible, render points at its start button. Otherwise, once the objective
 * target is selected, it points at the action button captured by isActionAllowed, and before that
 * at nothing.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.ActivateWaveAction;
import fabrica.game.action.GroundAction;
import fabrica.objective.ObjectiveHelper;

/**
 * Highlights a Wave to be selected.
 * If the wave is selected, highlight the 'Activate' button.
 */
public class ActivateWaveHelper extends ObjectiveHelper {
	private UIControl targetActionUI;

	@Override
	protected void render(GameScreen screen, float dt) {
		if (C.gameHud.getActivateWaveHud().visible) {
			UIButton startButton = C.gameHud.getActivateWaveHud().getStartButton();
			screen.tapHelper.setTargetUI(startButton);
		} else if (isTargetSelected()) {
			// getActionButtonContainer is handed targetActionUI, which is still null until
			// isActionAllowed sees an ActivateWaveAction.
			screen.tapHelper.setTargetUI(getActionButtonContainer(targetActionUI));
		} else {
			screen.tapHelper.setTargetUI(null);
		}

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

	@Override
	public void onBeforeActionsChanged() {
		// Dropping the captured button here lets the next isActionAllowed pass capture the button
		// from the rebuilt action list.
		targetActionUI = null;
	}

	@Override
	public boolean isActionAllowed(GroundAction action) {
		if (isTargetSelected()) {
			// Only the first matching button after a reset is kept, and the method allows every
			// action.
			if (action instanceof ActivateWaveAction && targetActionUI == null) {
				targetActionUI = action.button;
			}
		}
		return true;
	}
}
