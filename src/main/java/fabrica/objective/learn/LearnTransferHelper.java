/*
 * Guides the player to open a selected target, then points at a slot holding an objective item.
 * highlightUIControl records that slot, and render points the hint at it whenever the entity panel
 * is visible. Otherwise the hint stays on the main action.
 */
package fabrica.objective.learn;

import fabrica.C;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.game.action.OpenAction;
import fabrica.game.hud.inventory.ContainerSlotButton;
import fabrica.objective.ObjectiveHelper;

public class LearnTransferHelper extends ObjectiveHelper {

	/**
	 * Last highlighted slot whose item the objective has; null until such a slot is highlighted.
	 */
	private UIControl targetUI;
	
	@Override
	protected void render(GameScreen screen, float delta) {
		// point to the item slot while the container is open, else to the main action
		if ( C.gameHud.openEntityHud.visible )
		 screen.tapHelper.setTargetUI(targetUI);
		else
			pointToMainAction();
	}


	@Override
	public boolean isActionAllowed(GroundAction groundAction) {
		// With a target selected only open actions pass; with none selected, every action is
		// allowed.
		return isTargetSelected() ? groundAction instanceof OpenAction : true;
	}

	@Override
	protected void onStart(GameScreen screen) {
		screen.markedEntityFilter = this;
		
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
	}
	

	@Override
	protected void highlightUIControl(UIControl control) {
		super.highlightUIControl(control);
		if (control instanceof ContainerSlotButton) {
			ContainerSlotButton itemHud = (ContainerSlotButton) control;
			if (itemHud.item != null && getObjective().hasDna(itemHud.item.itemDna)) {
				targetUI = itemHud;
			}
		} 
	}
	
	

}
