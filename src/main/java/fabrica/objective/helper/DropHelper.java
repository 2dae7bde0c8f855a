/*
 * Guides the player to drop an objective item. verifyItems sets hasItemInInventory from the
 * player's container at start and on every PlayerInventoryChanged event. If the item is held,
 * render points at the inventory button; once the inventory is open, it drags the objective icon
 * from the captured slot. If the item is not held, this helper becomes the marked-entity filter
 * and, after the target is selected, points at the PackAction button taken in isActionAllowed.
 */
package fabrica.objective.helper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ContainerState;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.game.action.PackAction;
import fabrica.game.hud.inventory.ContainerSlotButton;
import fabrica.objective.ObjectiveHelper;
import fabrica.objective.ObjectiveHelperEvent;
import fabrica.objective.ObjectiveHelperEventType;

/**
 * Points to the inventory button and then to the item in the inventory.
 */
public class DropHelper extends ObjectiveHelper {
	private UIControl targetActionUI;
	private UIControl targetItemUI;
	private boolean hasItemInInventory;
	private Drawable dragIcon;

	@Override
	protected void handleEvent(ObjectiveHelperEvent e) {
		// The base handling runs first, so select events still reach isTargetSelected.
		super.handleEvent(e);
		if (e.getType() == ObjectiveHelperEventType.PlayerInventoryChanged) {
			// The captured slot is dropped on every inventory change, so the drag has no source
			// until highlightUIControl captures a matching slot again.
			targetItemUI = null;
			ContainerState containerState = e.getEntity().containerState;
			verifyItems(containerState);
		}
	}

	private void verifyItems(ContainerState containerState) {
		// The flag is reset before the scan, and the scan covers slots 0 to size-1, stopping at
		// the first objective dna id.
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
		if (hasItemInInventory) {
			screen.markedEntityFilter = null;
			if (screen.hud.inventoryHud.visible) {
				// The x end is 150 scaled by invScale, so with invScale 2 it is 300; y is half the
				// screen height, for example 400 on an 800-pixel screen.
				int toX = (int) (150 * C.resolution.invScale);
				int toY = Gdx.graphics.getHeight() / 2;
				screen.tapHelper.setDraggingTarget(dragIcon, targetItemUI, toX, toY);
			} else {
				screen.tapHelper.setTargetUI(screen.hud.getPlayerInventoryButton());
			}
		} else {
			// The filter is set only while the item is not held, and cleared on the other branch.
			screen.markedEntityFilter = this;
			if (isTargetSelected()) {
				screen.tapHelper.setTargetUI(targetActionUI);
			} else {
				screen.tapHelper.setTargetUI(null);
			}
		}
	}

	@Override
	protected void onStart(GameScreen screen) {
		// The icon is taken from the first objective dna, so dnaIds needs at least one entry.
		dragIcon = Assets.icons.findByDna(DnaMap.get(getObjective().dnaIds[0]));
		// If the context, player or container is missing, the flag keeps its previous value until
		// an inventory event.
		if (C.context != null && C.context.player != null) {
			if (C.context.player.containerState != null) {
				verifyItems(C.context.player.containerState);
			}
		}
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
		screen.tapHelper.hide();
		screen.directionHelper.hide();
		// Stopping closes every hud dialog as well as hiding the helpers.
		C.gameHud.closeAllDialogs();
	}

	@Override
	public boolean isActionAllowed(GroundAction action) {
		if (isTargetSelected()) {
			// Every PackAction seen overwrites the button, so the last one in the list is used,
			// and nothing here resets it between action changes.
			if (action instanceof PackAction) {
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
			// Each later matching slot replaces the earlier capture.
			if (getObjective().hasDna(itemHud.item.itemDna)) {
				targetItemUI = itemHud;
			}
		}
	}
}
