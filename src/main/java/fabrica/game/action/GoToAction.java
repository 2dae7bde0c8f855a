package fabrica.game.action;

import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

/**
 * Orders player to walk to some destination
 */
public class GoToAction extends GroundAction {

	public GoToAction() {
		button.add(new UIImage(Assets.hud.iconActionHold));
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		// Sends nothing and only reports success.
		return true;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		// Use only the goto specific flag.
		return (target.dna.flags & 1) == 1;
	}

	@Override
	protected float getActionRange(LocalEntity player, LocalEntity target) {
		// A little extra range
		return super.getActionRange(player, target) * 1.2f;
	}
}
