/*
 * Guides the player to pick up an objective item. On start it becomes the screen's marked-entity
 * filter and forgets any earlier target. Highlighted UI controls are watched for a container slot
 * holding objective DNA. Each frame the tap hint points at that slot while the open-entity HUD
 * shows, and at the main action otherwise.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.hud.inventory.ContainerSlot;
import fabrica.game.hud.inventory.ContainerSlotButton;
import fabrica.objective.ObjectiveHelper;

public class PickHelper extends ObjectiveHelper {

    /**
     * Last highlighted slot whose item matches the objective, so a later match replaces an earlier
     * one; reset to null on start.
     */
    private UIControl targetUI;

    @Override
    protected void render(GameScreen gs, float delta) {
        if (C.gameHud.openEntityHud.visible && targetUI != null) gs.tapHelper.setTargetUI(targetUI);
        else pointToMainAction();
    }

    @Override
    protected void onStart(GameScreen gs) {
        gs.markedEntityFilter = this;
        targetUI = null;
    }

    @Override
    protected void onStop(GameScreen gs) {
        gs.markedEntityFilter = null;
        gs.tapHelper.hide();
        gs.directionHelper.hide();
    }

    @Override
    protected void highlightUIControl(UIControl uiControl) {
        super.highlightUIControl(uiControl);
        if (uiControl instanceof ContainerSlotButton) {
            ContainerSlotButton sch = (ContainerSlotButton) uiControl;
            if (sch.item != null && getObjective().hasDna(((ContainerSlot) sch.item).itemDna)) {
                targetUI = sch;
            }
        }
    }
}
