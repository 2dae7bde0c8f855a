/*
 * Guides the player through crafting an objective item. While the craft HUD is closed, the tap
 * hint points at the player craft button. Once the HUD is open, the hint points at the control
 * captured from highlighted craft entries. Craft entries whose DNA belongs to the objective also
 * report as highlighted.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.hud.craft.ItemCraftHud;
import fabrica.objective.ObjectiveHelper;

public class PlayerCraftHelper extends ObjectiveHelper {

    private UIControl targetActionUI;

    @Override
    protected void render(GameScreen gs, float delta) {
        if (gs.hud.craftHud.visible) gs.tapHelper.setTargetUI(targetActionUI);
        else gs.tapHelper.setTargetUI(C.gameHud.getPlayerCraftButton());
    }

    @Override
    protected void onStart(GameScreen gs) {
    }

    @Override
    protected void onStop(GameScreen gs) {
        gs.tapHelper.hide();
        gs.directionHelper.hide();
    }

    @Override
    public void clearHightlightEffect() {
        // Dropping the target makes render pass null to the tap helper until a matching entry is
        // highlighted again.
        targetActionUI = null;
    }

    @Override
    protected void highlightUIControl(UIControl uiControl) {
        super.highlightUIControl(uiControl);
        if (uiControl instanceof ItemCraftHud) {
            ItemCraftHud ich = (ItemCraftHud) uiControl;
            if (getObjective().hasDna(ich.dna)) {
                // The craft button is targeted only when it is enabled; otherwise the whole entry
                // becomes the target.
                if (ich.getActionButton().enabled) targetActionUI = ich.getActionButton();
                else targetActionUI = ich;
            }
        }
    }

    @Override
    public boolean isDnaHighlighted(Dna dna) {
        return getObjective().hasDna(dna);
    }
}
