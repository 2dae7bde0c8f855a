/*
 * Guides the player to equip an objective item. If the inventory already holds the item, it points
 * at the inventory button and then at the matching slot. Otherwise it points at the Equip action
 * button and makes this helper the marked-entity filter. verifyItems keeps hasItemInInventory
 * current, from the player's container in onStart and from each PlayerInventoryChanged event. The
 * action button is captured in isActionAllowed and the slot in highlightUIControl.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.api.message.ContainerState;
import fabrica.api.message.ItemState;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.EquipAction;
import fabrica.game.action.GroundAction;
import fabrica.game.hud.inventory.ContainerSlotButton;
import fabrica.objective.ObjectiveHelper;
import fabrica.objective.ObjectiveHelperEvent;
import fabrica.objective.ObjectiveHelperEventType;

/**
 * Selects the 'Equip' action if the item is not in the inventory.
 * Otherwise points to the inventory button and then to the item in the inventory.
 */
public class EquipHelper extends ObjectiveHelper {
	private UIControl targetActionUI;
	private UIControl targetItemUI;
	private boolean hasItemInInventory;

	@Override
	protected void handleEvent(ObjectiveHelperEvent e) {
		// The base handling runs first, so select events still update isTargetSelected.
		super.handleEvent(e);
		if (e.getType() == ObjectiveHelperEventType.PlayerInventoryChanged) {
			ContainerState containerState = e.getEntity().containerState;
			verifyItems(containerState);
		}
	}

	private void verifyItems(ContainerState containerState) {
		// The flag is reset before scanning, so losing the item flips it back to false. The scan
		// covers the first size slots and stops at the first objective dna id.
		hasItemInInventory = false;
		for (int i = 0; i < containerState.size; i++) {
			ItemState item = containerState.items[i];
			if (getObjective().hasDnaId(item.dnaId)) {
				hasItemInInventory = true;
				break;
			}
		}
	}

	@Override
	protected void render(GameScreen screen, float dt) {
		// The filter is cleared every frame and set again only on the no-item branch below.
		screen.markedEntityFilter = null;
		if (hasItemInInventory) {
			if (screen.hud.inventoryHud.visible) {
				// This stays null, and so no target is shown, until a matching inventory slot is
				// highlighted.
				screen.tapHelper.setTargetUI(targetItemUI);
			} else {
				screen.tapHelper.setTargetUI(screen.hud.getPlayerInventoryButton());
			}
		} else {
			// targetActionUI is still null until isActionAllowed sees an EquipAction while the
			// target is selected.
			screen.tapHelper.setTargetUI(getActionButtonContainer(targetActionUI));
			screen.markedEntityFilter = this;
		}
	}

	@Override
	protected void onStart(GameScreen screen) {
		// If the player state is missing at start, the flag is left as it was until the next
		// inventory event.
		if (C.context != null && C.context.player != null) {
			if (C.context.player.containerState != null) {
				verifyItems(C.context.player.containerState);
			}
		}
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.tapHelper.hide();
		screen.markedEntityFilter = null;
		// Unlike consume and drop, stopping here leaves the hud dialogs open.
		screen.directionHelper.hide();
	}

	@Override
	public void onBeforeActionsChanged() {
		// Clearing the button lets the rebuilt action list supply a fresh EquipAction button.
		targetActionUI = null;
	}

	@Override
	public boolean isActionAllowed(GroundAction action) {
		if (isTargetSelected()) {
			// Only the first EquipAction button after a reset is captured, and every action
			// remains allowed.
			if (action instanceof EquipAction && targetActionUI == null) {
				targetActionUI = action.button;
			}
		}
		return true;
	}

	@Override
	protected void highlightUIControl(UIControl control) {
		super.highlightUIControl(control);
		if (control instanceof ContainerSlotButton) {
			ContainerSlotButton itemHud = (ContainerSlotButton) control;
			if (getObjective().hasDna(itemHud.item.itemDna)) {
				// Each later matching slot overwrites the earlier capture.
				targetItemUI = itemHud;
			}
		}
	}
}
