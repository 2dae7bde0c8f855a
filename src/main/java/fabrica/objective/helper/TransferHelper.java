/*
 * Guides the player to transfer an objective item through an opened container. While running it is
 * the marked-entity filter and limits a selected target to open and pack actions. It records the
 * last highlighted slot holding objective DNA. The tap hint points at that slot while the
 * open-entity HUD shows, and at the main action otherwise. Stopping also closes all HUD dialogs.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.game.action.OpenAction;
import fabrica.game.action.PackAction;
import fabrica.game.hud.inventory.ContainerSlot;
import fabrica.game.hud.inventory.ContainerSlotButton;
import fabrica.objective.ObjectiveHelper;

public class TransferHelper extends ObjectiveHelper {

    private UIControl targetUI;

    @Override
    protected void render(GameScreen gs, float delta) {
        if (C.gameHud.openEntityHud.visible) {
            gs.tapHelper.setTargetUI(targetUI);
        } else pointToMainAction();
    }

    @Override
    public boolean isActionAllowed(GroundAction action) {
        // With no target selected every action passes; with one selected, only OpenAction and
        // PackAction do.
        return !isTargetSelected() || action instanceof OpenAction || action instanceof PackAction;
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
        gs.hud.closeAllDialogs();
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
