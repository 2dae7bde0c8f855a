package fabrica.game.action;

import fabrica.C;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

/**
 * Opens the craft panel for a target with the Craft flag, when the player is not a zombie and
 * can access the target.
 */
public class CraftAction extends GroundAction {

	public CraftAction() {
		button.add(new UIImage(Assets.hud.iconActionCraft));
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		C.gameHud.onToggleCraft(target);
		return true;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		return ! player.isPlayerZombie()
				&& ActionType.match(target.dna.actions, ActionType.Craft)
				&& player.canAccess(target);
	}
}
