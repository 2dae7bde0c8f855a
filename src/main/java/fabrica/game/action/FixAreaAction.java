package fabrica.game.action;

import fabrica.C;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class FixAreaAction extends GroundAction {
	
	public FixAreaAction() {
		UIImage img = button.add(new UIImage(Assets.hud.iconPremiumCurrency));
		img.x.center();
		img.y.center();
		img.setSize(50, 50);
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		// Only opens the fix area panel; nothing is sent from here.
		C.gameHud.onShowFixArea(target);
		return true;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		// Offered for any target with the FixArea action flag, with no zombie or access check.
		return ActionType.match(target.dna.actions, ActionType.FixArea);
	}

}
