/*
 * Ground action that opens the trade view for a target whose dna lists Trade, unless the player is
 * a zombie.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class TradeAction extends GroundAction {

	private final UIImage icon = button.add(new UIImage());

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		C.gameHud.onShowTradeEntity(target);
		return true;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		// The trade icon is assigned only when this check passes.
		if (!player.isPlayerZombie() && ActionType.match(target.dna.actions, ActionType.Trade)) {
			icon.drawable = Assets.hud.iconActionTrade;
			return true;
		}
		return false;
	}

}
