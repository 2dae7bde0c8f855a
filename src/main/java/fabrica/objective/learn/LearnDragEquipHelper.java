/*
 * Guides a drag from an inventory slot holding an objective item onto equipment slot 6. As
 * controls are highlighted, highlightUIControl records the dragged icon, the source slot and the
 * drop slot. render uses them once a one-second wait has passed and the inventory is open. Start
 * and stop each post a delayed HUD close to the render thread.
 */
package fabrica.objective.learn;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.game.hud.inventory.CharEquipSlotButton;
import fabrica.game.hud.inventory.ContainerSlotButton;
import fabrica.objective.ObjectiveHelper;

public class LearnDragEquipHelper extends ObjectiveHelper {
	private Drawable draggingIcon;
	private UIControl targetUI;
	private UIControl draggingTargetUI;
	/**
	 * Seconds left before guidance starts; set to 1 in onStart and counted down by render.
	 */
	private float waitTimer;

	@Override
	protected void render(GameScreen screen, float delta) {
		// Until the timer reaches zero or below, the hint is hidden on every frame and nothing
		// else runs.
		if (waitTimer > 0) {
			waitTimer -= delta;
			screen.tapHelper.hide();
			return;
		}
		
		// While the inventory is closed, the hint points at its button, and the filter is not
		// installed yet.
		if (!C.gameHud.inventoryHud.visible) {
			screen.tapHelper.setTargetUI(C.gameHud.getPlayerInventoryButton());
			return;
		}
		
		screen.markedEntityFilter = this;
		// Any of the three targets may still be null if no matching control has been highlighted.
		screen.tapHelper.setDraggingTarget(draggingIcon, targetUI, draggingTargetUI);
	}
	
	@Override
	public boolean isActionAllowed(GroundAction action) {
		return false;
	}

	@Override
	protected void onStart(GameScreen screen) {
		waitTimer = 1;
		// The open entity HUD is closed half a second after start, on the render thread.
		new Thread() {
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (C.gameHud.openEntityHud.visible)
							C.gameHud.openEntityHud.close();
					}
				});
			};
		}.start();
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
		screen.tapHelper.hide();
		// All dialogs are closed half a second after stop, on the render thread.
		new Thread() {
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						C.gameHud.closeAllDialogs();
					}
				});
			};
		}.start();
		
	}
	
	@Override
	protected void highlightUIControl(UIControl control) {
		super.highlightUIControl(control);
		if (control instanceof ContainerSlotButton) {
			ContainerSlotButton itemHud = (ContainerSlotButton) control;
			// Only a slot whose item DNA belongs to the objective becomes the drag source; a later
			// match replaces an earlier one.
			if (itemHud.item != null && getObjective().hasDna(itemHud.item.itemDna)) {
				draggingIcon = Assets.icons.findByDna(itemHud.item.itemDna);
				targetUI = itemHud;
			}
		} else if (control instanceof CharEquipSlotButton) {
			CharEquipSlotButton button = (CharEquipSlotButton) control;
			// Only the equipment button whose item sits in slot 6 becomes the drop target.
			if (button.item.slot == 6) {
				draggingTargetUI = button;
			}
		}
	}
}
