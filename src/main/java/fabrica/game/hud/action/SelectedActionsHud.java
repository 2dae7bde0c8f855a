/*
 * Holds six radial action buttons anchored to the bottom-right corner and fans a collection of
 * actions out across them. setActions clears every button, then binds actions in iteration order,
 * giving each an angle centred on straight up at the shared radius.
 */
package fabrica.game.hud.action;

import com.badlogic.gdx.math.MathUtils;

import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.game.action.GroundAction;

import java.util.Collection;

public class SelectedActionsHud extends UIGroup {
    private int radius = 115;
    private SelectedActionButton[] actionButtons = new SelectedActionButton[6];

    public SelectedActionsHud() {
        for (int i = 0; i < actionButtons.length; i++) {
            SelectedActionButton actionButton = new SelectedActionButton(Assets.hud.buttonRadialActionUp, Assets.hud.buttonRadialActionDown);
            actionButton.setSize(85, 85);
            actionButton.x.right(0f);
            actionButton.y.bottom(0f);
            add(actionButton);
            actionButtons[i] = actionButton;
        }
    }

    public void setActions(Collection<GroundAction> actions, boolean animate) {
        for (int i = 0; i < actionButtons.length; i++) {
            actionButtons[i].setAction(null);
        }

        int numberOfActions = actions.size();

        // Gap between neighbouring buttons. For three actions, startingRadians is 0.8976, so the
        // angles are π/2−0.8976, π/2 and π/2+0.8976, symmetric around straight up.
        float radiansBetween = 0.8975979f;

        if (numberOfActions > 0) {
            float startingRadians = (numberOfActions - 1) * radiansBetween / 2;
            float startPosition = MathUtils.PI / 2;

            int index = 0;
            // Callers must pass at most six actions, because each action takes the next slot of
            // the fixed array.
            for (GroundAction action : actions) {
                actionButtons[index].visible = true;
                actionButtons[index].setAction(action);
                float radians = startPosition + radiansBetween * index - startingRadians;
                actionButtons[index].animateShow(0.15f, radians, radius);
                index++;
            }
        }
    }

    /**
     * Holds the first action passed to the latest setActions call, or none after clearing.
     */
    public SelectedActionButton getMainActionButton() {
        return actionButtons[0];
    }

    public void clearActions() {
        for (int i = 0; i < actionButtons.length; i++) {
            actionButtons[i].setAction(null);
        }
    }
}
