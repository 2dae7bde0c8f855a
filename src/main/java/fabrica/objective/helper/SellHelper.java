/*
 * Guides the player to sell an objective item at a trade entity. While running it is the
 * marked-entity filter, and once a target is selected only trading is allowed. It records the last
 * highlighted backpack slot holding objective DNA. While the trade HUD is open, the tap hint
 * points at that slot, or at the item action button once such an item is selected.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.game.action.TradeAction;
import fabrica.game.hud.inventory.ContainerSlot;
import fabrica.game.hud.inventory.ContainerSlotButton;
import fabrica.game.hud.inventory.ItemActionButton;
import fabrica.objective.ObjectiveHelper;

public class SellHelper extends ObjectiveHelper {

    private UIControl targetUI;

    @Override
    protected void render(GameScreen gs, float delta) {
        if (C.gameHud.tradeEntityHud.visible) {
            //points to Sell action button and correct dna
            ItemActionButton actionButton = C.gameHud.inventoryHud.getBackpackHud().getItemActionButton();
            Dna itemDna = actionButton.getSelectedItemDna();
            // If nothing is selected, or the selected item is not an objective item, the hint goes
            // back to the matching slot so the right item gets picked first.
            if (itemDna != null && getObjective().hasDna(itemDna)) gs.tapHelper.setTargetUI(actionButton);
            else {
                gs.tapHelper.setTargetUI(targetUI);
            }
        } else pointToMainAction();
    }

    @Override
    public boolean isActionAllowed(GroundAction action) {
        //if target selected can do only selected objective_action
        return isTargetSelected() ? action instanceof TradeAction : true;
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
