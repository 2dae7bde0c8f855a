/*
 * Equips a ground entity on the player. canExecute offers the action only to a non-zombie player
 * who meets the item's level requirement. It accepts Head, Body, Legs and Hand items, picking a
 * matching icon for each. execute, if FloodManager allows, sends an Equip message for the target.
 * For Hand items, it first chooses a slot from the player's currently equipped items.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Equip;
import fabrica.api.dna.Dna;
import fabrica.api.message.EquipState;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

/**
 * Orders player to equip an entity from the ground.
 */
public class EquipAction extends GroundAction {

	private final UIImage icon;

	public EquipAction() {
		this.icon = button.add(new UIImage());
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		boolean ok = false;
		// When FloodManager refuses, no message is sent and execute returns false.
		if (FloodManager.allowed(2)) {
			Equip equip = new Equip();
			// The item comes from the ground, so there is no parent container.
			equip.parentId = 0L;
			equip.itemId = target.id;
			equip.toId = player.id;
			// Only Hand equipment picks a slot; other types leave toSlot at its default.
			if (target.dna.equip == EquipType.Hand) {
				equip.toSlot = findBestSlotToEquip(player);
			}
			equip.carry = false;
			C.session.send((byte) 38, equip);
			ok = true;
		}
		return ok;
	}

	/**
	 * Scans the equipped list for slots 5 and 6. Both taken gives 6, and only 6 taken gives 5.
	 * Only 5 taken gives 6, and neither gives 0.
	 */
	private byte findBestSlotToEquip(LocalEntity player) {
		boolean rightHandEquipped = false;
		boolean leftHandEquipped = false;

		for (int i = 0; i < player.state.equippedDnas.size; i++) {
			EquipState dna = player.state.equippedDnas.items[i];

			if (dna.slot == 5) {
				rightHandEquipped = true;

			} else if (dna.slot == 6) {
				leftHandEquipped = true;
			}
		}

		return rightHandEquipped && leftHandEquipped ? (byte) 6 :
					leftHandEquipped ? (byte) 5 :
						rightHandEquipped ? (byte) 6 : (byte) 0;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		boolean allow = false;
		// Zombies, players below the required level, and other equip types all leave allow false.
		if (!player.isPlayerZombie()) {
			Dna dna = target.dna;
			if (player.hasRequiredLevel(dna)) {
				// Only Legs to Hand types are offered, each with its own icon, and only at the
				// required level.
				if (dna.equip == EquipType.Head) {
					this.icon.drawable = Assets.hud.iconActionEquipHead;
					allow = true;
				} else if (dna.equip == EquipType.Body) {
					this.icon.drawable = Assets.hud.iconActionEquipBody;
					allow = true;
				} else if (dna.equip == EquipType.Legs) {
					this.icon.drawable = Assets.hud.iconActionEquipLeg;
					allow = true;
				} else if (dna.equip == EquipType.Hand) {
					this.icon.drawable = Assets.hud.iconActionEquipHand;
					allow = true;
				}
			}
		}
		return allow;
	}
}
