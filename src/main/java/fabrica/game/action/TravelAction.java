/*
 * Ground action that opens the travel view for a target whose dna lists Travel; zombie players are
 * excluded.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class TravelAction extends GroundAction {

	public TravelAction() {
		button.add(new UIImage(Assets.hud.iconActionTravel));
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		// A null target sends nothing and reports failure.
		if (target == null) {
			return false;
		}

		C.gameHud.onShowTravel(target);
		return true;
	}

	/**
	 * Left empty, so this action does no tracking of the target.
	 */
	@Override
	protected void track(LocalEntity player, LocalEntity target) {

	}

	@Override
	public boolean useSelectedIcon() {
		return false;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		return !player.isPlayerZombie() && ActionType.match(target.dna.actions, ActionType.Travel);
	}

}
