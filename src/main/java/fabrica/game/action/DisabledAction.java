package fabrica.game.action;

import fabrica.game.LocalEntity;

/**
 * Action that is always shown but does nothing when executed.
 */
public class DisabledAction extends GroundAction {

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		return false;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		// Always offered. The range is the player's full view range rather than the default action
		// range.
		return true;
	}

	@Override
	protected float getActionRange(LocalEntity player, LocalEntity target) {
		return player.dna.viewRange;
	}
}
