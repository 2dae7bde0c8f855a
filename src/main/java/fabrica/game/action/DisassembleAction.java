/*
 * Offers disassembly of a target that has disassemble data, when the player is not a zombie, owns
 * or may use the target, and may modify it. execute sends a Disassemble act only when FloodManager
 * allows it.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

/**
 * Orders player to disassemble an entity.
 */
public class DisassembleAction extends GroundAction {

	private final UIImage icon;

	public DisassembleAction() {
		this.icon = button.add(new UIImage());
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		boolean ok;
		// When FloodManager refuses, nothing is sent and execute returns false.
		if (! FloodManager.allowed(2, 5)) {
			ok = false;
		} else {
			C.session.send((byte) 15, new Act(target.id, 0L, Act.Disassemble));
			ok = true;
		}
		return ok;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		boolean allow = false;
		// A target with a clan id above 0 needs the player's clan. Otherwise, the target must have
		// no creator (creatorId 0) or have been created by this player.
		if (! player.isPlayerZombie() &&
				target.dna.disassemble != null &&
				((target.state.clanId > 0) ? (target.state.clanId == player.state.clanId) : 
					(target.state.creatorId == 0 || target.state.creatorId == player.state.id)) &&
				player.canModify(target)) {
			this.icon.drawable = Assets.hud.iconActionCraft;
			allow = true;
		}
		return allow;
	}
}
