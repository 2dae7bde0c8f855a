package fabrica.game.action;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.game.LocalEntity;

/**
 * Shows the combat icon for the given equipment slot, dimmed by the quality
 * of the equipped item.
 */
public class CombatSwitchAction extends GroundAction {

	private byte slot;
	private final UIIcon icon;

	public CombatSwitchAction(byte slot) {
		this.slot = slot;
		this.icon = this.button.add(new UIIcon());
		this.icon.x.center();
		this.icon.y.center();
		this.icon.setSize(100, 100);
		this.icon.opacity = 0.35f;
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		// Pressing this does nothing and reports failure; the icon only mirrors the slot's state.
		return false;
	}

	@Override
	protected float getActionRange(LocalEntity player, LocalEntity target) {
		return player.dna.viewRange;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		// Show the item quality if an item is equipped in the slot.

		if (player.isPlayerZombie()) {
			icon.drawable = Assets.icons.iconActionZombieAttack;

		} else {
			ItemState state = player.containerState.findEquipped(slot);
			// With nothing equipped, the plain attack icon is reset to full white, clearing any
			// tint left by an earlier item.
			if (state == null) {
				icon.drawable = Assets.icons.iconAttack;
				icon.color(255, 255, 255);
			} else {
				Dna dna = DnaMap.get(state.dnaId);
				icon.drawable = Assets.icons.findByDna(dna);
				
				float quality = state.quality;
				if (quality < 1.0f) {
					// Quality below 1 maps onto grey 100 to 255, e.g. 0.5 gives 77 + 100 = 177. At
					// zero or below the grey is forced to 25, darker than any item with quality
					// left.
					int grey = (int) (155f * quality) + 100;
					if (quality <= 0f) grey = 25;
					icon.color(grey, grey, grey);
				} else {
					icon.color(255, 255, 255);
				}
			}
		}
		return true;
	}

	@Override
	public boolean isAvailable() {
		// Not to be directly drawn
		return false;
	}
}
