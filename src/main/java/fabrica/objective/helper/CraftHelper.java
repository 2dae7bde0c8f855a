/*
 * Guides crafting in two stages controlled by isTargetSelected. Before the target is selected,
 * this helper is the marked-entity filter and nothing is pointed at. Afterwards it points at the
 * captured Craft action button. Inside the craft hud it points instead at the helper control of
 * the first CraftListCard whose item belongs to the objective. onStart and onStop reset both
 * captured controls, and onStop also closes the hud dialogs.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.CraftAction;
import fabrica.game.action.GroundAction;
import fabrica.game.hud.craft.CraftListCard;
import fabrica.objective.ObjectiveHelper;

/**
 * Selects the Craft button and the necessary action.
 */
public class CraftHelper extends ObjectiveHelper {
	private CraftListCard currentItemHud;
	private UIControl targetActionUI;

	@Override
	protected void render(GameScreen screen, float dt) {
		if (isTargetSelected()) {
			if (C.gameHud.craftHud.visible) {
				screen.markedEntityFilter = null;
				// No matching card has been highlighted yet, so nothing is pointed at.
				if (currentItemHud == null) {
					screen.tapHelper.setTargetUI(null);
				} else {
					screen.tapHelper.setTargetUI(currentItemHud.getHelperControl());
				}
			} else {
				screen.tapHelper.setTargetUI(getActionButtonContainer(targetActionUI));
			}
			// The filter is removed on every frame once the target is selected, whether or not the
			// craft hud is open.
			screen.markedEntityFilter = null;
		} else {
			screen.tapHelper.setTargetUI(null);
			screen.markedEntityFilter = this;
		}
	}

	@Override
	public void onBeforeActionsChanged() {
		targetActionUI = null;
	}

	@Override
	public boolean isActionAllowed(GroundAction action) {
		if (isTargetSelected()) {
			// Only the first CraftAction button after a reset is kept; every action is still
			// allowed.
			if (action instanceof CraftAction && targetActionUI == null) {
				targetActionUI = action.button;
			}
		}
		return true;
	}

	@Override
	protected void onStart(GameScreen screen) {
		currentItemHud = null;
		targetActionUI = null;
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
		screen.tapHelper.hide();
		screen.directionHelper.hide();
		currentItemHud = null;
		targetActionUI = null;
		screen.hud.closeAllDialogs();
	}

	@Override
	public void clearHightlightEffect() {
		// Clearing the card lets the next highlight pass pick one again, because
		// highlightUIControl only fills an empty slot.
		currentItemHud = null;
	}

	@Override
	protected void highlightUIControl(UIControl control) {
		super.highlightUIControl(control);
		if (control instanceof CraftListCard) {
			CraftListCard itemHud = (CraftListCard) control;
			// The first matching card wins, and later matches are ignored until the card is
			// cleared.
			if (currentItemHud == null && getObjective().hasDna(itemHud.item.dna)) {
				currentItemHud = itemHud;
			}
		}
	}

	@Override
	public boolean isDnaHighlighted(Dna dna) {
		return getObjective().hasDna(dna);
	}
}
