/*
 * Lays out two large combat buttons on an arc in the bottom-right corner and fills them with
 * ground actions for the player. Each hand has a priority list of candidate actions built once,
 * and onEntityChanged binds the first one whose match accepts the player and the given selection.
 * A zombie player uses shorter lists holding only attack and switch actions. Each candidate action
 * is built with the same slot number, 6 or 5, as the button it can be bound to.
 */
package fabrica.game.hud.action;

import com.badlogic.gdx.math.MathUtils;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.game.LocalEntity;
import fabrica.game.action.AttackAction;
import fabrica.game.action.CombatAction;
import fabrica.game.action.CombatAttackSuggestionAction;
import fabrica.game.action.CombatSwitchAction;
import fabrica.game.action.GroundAction;
import fabrica.game.action.HealAction;
import fabrica.game.action.ThrowAction;

import java.util.ArrayList;

public class CombatActionsHud extends UIGroup {
    private ArrayList<GroundAction> rightHandActions = new ArrayList<GroundAction>();
    private ArrayList<GroundAction> leftHandActions = new ArrayList<GroundAction>();
    private ArrayList<GroundAction> rightHandDeadActions = new ArrayList<GroundAction>();
    private ArrayList<GroundAction> leftHandDeadActions = new ArrayList<GroundAction>();

    public float maxOpacity = 0.35f;

    private CombatActionButton leftHandButton, rightHandButton;

    public CombatActionsHud() {
        setSize(275, 275);
        x.right(0f);
        y.bottom(0f);

        // Angles are in degrees from the right edge. With radius 220, the left button sits about
        // 201 px in from the right and 89 px up (cos 24°, sin 24°), and the right one about 96 px
        // in and 198 px up.
        float angleLeft = 24;
        float angleRight = 64;
        float radius = 220;
        float buttonSize = 150f;

        // Buttons are placed on an arc: x = r*cos(a); y = r*sin(a);
        leftHandButton = new CombatActionButton((byte) 6, Assets.hud.buttonRadialLargeUp, Assets.hud.buttonRadialLargeDown);
        leftHandButton.setSize(buttonSize, buttonSize);
        leftHandButton.x.right(MathUtils.cosDeg(angleLeft) * radius);
        leftHandButton.y.bottom(MathUtils.sinDeg(angleLeft) * radius);

        rightHandButton = new CombatActionButton((byte) 5, Assets.hud.buttonRadialLargeUp, Assets.hud.buttonRadialLargeDown);
        rightHandButton.setSize(buttonSize, buttonSize);
        rightHandButton.x.right(MathUtils.cosDeg(angleRight) * radius);
        rightHandButton.y.bottom(MathUtils.sinDeg(angleRight) * radius);

        add(leftHandButton);
        add(rightHandButton);

        // List order is priority: heal is tried first and the combat switch last, so an earlier
        // match hides every later action for that hand.
        rightHandActions.add(new HealAction((byte) 5));
        rightHandActions.add(new ThrowAction((byte) 5));
        rightHandActions.add(new CombatAction((byte) 5));
        rightHandActions.add(new CombatAttackSuggestionAction((byte) 5));
        rightHandActions.add(new AttackAction((byte) 5));
        rightHandActions.add(new CombatSwitchAction((byte) 5));

        leftHandActions.add(new HealAction((byte) 6));
        leftHandActions.add(new ThrowAction((byte) 6));
        leftHandActions.add(new CombatAction((byte) 6));
        leftHandActions.add(new CombatAttackSuggestionAction((byte) 6));
        leftHandActions.add(new AttackAction((byte) 6));
        leftHandActions.add(new CombatSwitchAction((byte) 6));

        // Dead lists skip healing, throwing and the plain combat actions.
        rightHandDeadActions.add(new AttackAction((byte) 5));
        rightHandDeadActions.add(new CombatSwitchAction((byte) 5));

        leftHandDeadActions.add(new AttackAction((byte) 6));
        leftHandDeadActions.add(new CombatSwitchAction((byte) 6));

        // Sets the initial state with no selection, which needs C.context.player to exist when the
        // HUD is built.
        onEntityChanged(null);
    }

    public void onEntityChanged(LocalEntity selected) {
        LocalEntity player = C.context.player;

        maxOpacity = 1;
        // Clearing both buttons first means a hand with no matching action ends up dimmed and
        // empty instead of keeping a stale action.
        leftHandButton.setAction(null);
        rightHandButton.setAction(null);

        // Zombie players choose only from the dead lists.
        if (player.isPlayerZombie()) {
            for (GroundAction action : leftHandDeadActions) {
                if (action.match(player, selected, false)) {
                    leftHandButton.setAction(action);
                    break;
                }
            }

            for (GroundAction action : rightHandDeadActions) {
                if (action.match(player, selected, false)) {
                    rightHandButton.setAction(action);
                    break;
                }
            }
        } else {
            // Find first matching action for each button
            for (GroundAction action : leftHandActions) {
                // Each loop stops at the first match, so at most one action per hand is bound.
                if (action.match(player, selected, false)) {
                    leftHandButton.setAction(action);
                    break;
                }
            }

            for (GroundAction action : rightHandActions) {
                if (action.match(player, selected, false)) {
                    rightHandButton.setAction(action);
                    break;
                }
            }
        }
    }

    public CombatActionButton getLeftHandButton() {
        return leftHandButton;
    }

    public CombatActionButton getRightHandButton() {
        return rightHandButton;
    }
}
