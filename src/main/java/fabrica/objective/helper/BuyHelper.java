/*
 * Steers the player through a purchase. While the trade hud is hidden, it points at the main
 * action, and isActionAllowed limits a selected target to TradeAction. Inside the trade hud, it
 * points at the buy button once the item selected there matches the objective. Until then it
 * points at the matching slot captured by highlightUIControl.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.game.action.TradeAction;
import fabrica.game.hud.shop.model.BuyableItem;
import fabrica.game.hud.shop.view.BuyActionButton;
import fabrica.game.hud.shop.view.BuySlotButton;
import fabrica.objective.ObjectiveHelper;

/**
 * Selects the 'Buy' action and selects the necessary item and buy it.
 */
public class BuyHelper extends ObjectiveHelper {
	private UIControl targetUI;

	@Override
	protected void render(GameScreen screen, float dt) {
		if (C.gameHud.tradeEntityHud.visible) {
			BuyActionButton actionButton = C.gameHud.tradeEntityHud.getItemActionButton();
			BuyableItem selectedItem = actionButton.getItem();
			// A null selection, or one outside the objective, falls through to pointing at the
			// slot instead.
			if (selectedItem != null && getObjective().hasDna(selectedItem.dna)) {
				screen.tapHelper.setTargetUI(actionButton);
			} else {
				// targetUI stays null until a matching slot has been highlighted, and a null
				// target means nothing is pointed at.
				screen.tapHelper.setTargetUI(targetUI);
			}
		} else {
			pointToMainAction();
		}
	}

	@Override
	public boolean isActionAllowed(GroundAction action) {
		if (isTargetSelected()) {
			// Once the target is selected, only TradeAction passes; before that, every action is
			// allowed.
			return action instanceof TradeAction;
		}
		return true;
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
	protected void highlightUIControl(UIControl control) {
		super.highlightUIControl(control);
		if (control instanceof BuySlotButton) {
			BuySlotButton itemHud = (BuySlotButton) control;
			// Empty slots are skipped before their dna is read.
			if (itemHud.item != null) {
				if (getObjective().hasDna(itemHud.item.dna)) {
					targetUI = itemHud;
				}
			}
		}
	}
}
