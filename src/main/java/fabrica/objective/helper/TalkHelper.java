/*
 * Steers the player to the talk action of a selected entity, acting as the marked-entity filter
 * while running and clearing the selection on stop. The talk button is captured as a side effect
 * of action filtering, not through highlighting.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.game.action.TalkAction;
import fabrica.objective.ObjectiveHelper;

public class TalkHelper extends ObjectiveHelper {

    private UIControl targetActionUI;

    @Override
    protected void render(GameScreen gs, float delta) {
        if (isTargetSelected()) {
            // Once the talk HUD is open, the hint target becomes null.
            if (C.gameHud.getTalkHud().visible) gs.tapHelper.setTargetUI(null);
            else gs.tapHelper.setTargetUI(getActionButtonContainer(targetActionUI));
        } else {
            gs.tapHelper.setTargetUI(null);
        }
    }

    @Override
    protected void onStart(GameScreen gs) {
        gs.markedEntityFilter = this;
    }

    @Override
    protected void onStop(GameScreen gs) {
        gs.markedEntityFilter = null;
        gs.tapHelper.hide();
        gs.directionHelper.hide();
        C.context.setSelected(null);
    }

    @Override
    public void onBeforeActionsChanged() {
        targetActionUI = null;
    }

    @Override
    public boolean isActionAllowed(GroundAction action) {
        if (isTargetSelected()) {
            // Keeps the first talk button seen after onBeforeActionsChanged cleared the field;
            // every action is still allowed.
            if (action instanceof TalkAction && targetActionUI == null) {
                targetActionUI = action.button;
            }
        }
        return true;
    }
}
