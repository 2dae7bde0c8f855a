/*
 * Lets the player consume a ground entity for health or energy, or be cured by a target with the
 * Cure flag. canExecute decides eligibility from the target's and player's dna and sets which
 * controls the button shows. When the main action is available, the button shows the target's own
 * icon with a life or energy badge; otherwise it shows a single HUD icon. execute starts the heal
 * recharge if the target heals health, then sends a Consume act for the target.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.type.ActionType;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

/**
 * Gives energy and/or health to player from an entity.
 */
public class ConsumeAction extends GroundAction {

	/**
	 * Shown only when the main action is unavailable; icon and badge take its place otherwise.
	 */
	private final UIImage hudIcon;
	private final UIIcon icon;
	private final UIIcon badge;

	public ConsumeAction() {
		this.hudIcon = button.add(new UIImage());
		this.icon = button.add(new UIIcon());
		this.badge = button.add(new UIIcon());
		// The badge sits as a small overlay in the corner of the button and starts hidden until
		// canExecute picks a drawable.
		this.badge.setBounds(5, 5, 25, 25);
		this.badge.visible = false;
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		// The recharge uses the target's dna rate and starts only for health-healing targets,
		// before the act is sent.
		if (target.dna.healthHeal > 0) {
			C.context.rechargingSlots.rechargeHeal(target.dna.rate);
		}
		C.session.send((byte) 15, new Act(target.id, 0L, Act.Consume));
		return true;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		boolean draw = false;
		if (ActionType.match(target.dna.actions, ActionType.Consume)) {
			// A consumedBy of zero or less lets any non-zombie player consume. A positive
			// consumedBy requires a group match, so a zombie can still consume if its group
			// matches.
			if ((target.dna.consumedBy <= 0 && !player.isPlayerZombie()) 
					|| (target.dna.consumedBy > 0 && Group.match(player.dna.group, target.dna.consumedBy))) {
				
				if (mainActionAvailable) {
					// Ties go to energy: healthHeal 10 and energyHeal 10 show the energy badge.
					if (target.dna.healthHeal > target.dna.energyHeal) {
						this.badge.drawable = Assets.icons.badgeAddLife;
					} else {
						this.badge.drawable = Assets.icons.badgeAddEnergy;
					}

					this.icon.drawable = Assets.icons.findByDna(target.dna);
					this.hudIcon.visible = false;
					this.icon.visible = true;
					this.badge.visible = true;

				} else {
					if (target.dna.healthHeal > target.dna.energyHeal) {
						this.hudIcon.drawable = Assets.hud.iconActionAddHealth;
					} else {
						this.hudIcon.drawable = Assets.hud.iconActionAddEnergy;
					}
					this.hudIcon.visible = true;
					this.icon.visible = false;
					this.badge.visible = false;
				}
				// Both eligible branches return true; any other target leaves draw false and the
				// action is not offered.
				draw = true;
			}
		} else if (ActionType.match(target.dna.actions, ActionType.Cure) &&
				player.dna.curedDna > 0) {

			// This branch needs the Cure action flag and a player curedDna above zero, and it
			// always shows the life badge.
			if (mainActionAvailable) {
				
				this.badge.drawable = Assets.icons.badgeAddLife;
				this.icon.drawable = Assets.icons.findByDna(target.dna);
				this.hudIcon.visible = false;
				this.icon.visible = true;
				this.badge.visible = true;

			} else {
				
				this.hudIcon.drawable = Assets.hud.iconActionAddHealth;
				this.hudIcon.visible = true;
				this.icon.visible = false;
				this.badge.visible = false;
			}
			draw = true;
		}
		return draw;
	}
}
