/*
 * Equips inventory items or acts on those already equipped. getIcon and doExecute use the same
 * test: for the local player with an item already equipped, the icon is the teleport icon and the
 * action sends a Strip act. Any other case gets an equip icon matching the dna's equip type and
 * sends an Equip message.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.action.Equip;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.LocalEntity;

/**
 * Orders player to equip an item from inventory
 */
public class EquipItemAction extends ItemAction {

	@Override
	protected Drawable getIcon(LocalEntity entity, ItemState itemState) {
		Drawable icon;
		if (C.context.player == entity && itemState.equippedAt != 0) {
			icon = Assets.hud.iconActionTeleport;
		} else {
			Dna dna = DnaMap.get(itemState.dnaId); 
			// Throwable items get the hand icon even when their equip type is not Hand. Items
			// matching none of the cases get null.
			icon = dna.equip == EquipType.Head ? Assets.hud.iconActionEquipHead :
				dna.equip == EquipType.Body ? Assets.hud.iconActionEquipBody :
					dna.equip == EquipType.Legs ? Assets.hud.iconActionEquipLeg :
						(dna.equip == EquipType.Hand || ActionType.match(dna.actions, ActionType.Throw)) ? Assets.hud.iconActionEquipHand : null;
		}

		return icon;
	}

	/**
	 * Equips the item, or acts on it if the player already has it equipped.
	 */
	@Override
	protected void doExecute(UIControl sender, LocalEntity actor, ItemState itemState, int amount) {

		// This test matches getIcon, so the icon shown and the message sent always agree.
		if (C.context.player == actor && itemState.equippedAt != 0) {
			C.session.send((byte) 15, new Act(itemState.firstEntityId, itemState.ownerId, Act.Strip));

		} else {
			Dna dna = DnaMap.get(itemState.dnaId); 
			Equip data = new Equip();
			// The item's owner is passed as the parent so the source container is known.
			data.parentId = itemState.ownerId;
			data.itemId = itemState.firstEntityId;
			data.toId = actor.id;
			// Items with equip type None are carried rather than worn.
			data.carry = dna.equip == EquipType.None;
			C.session.send((byte) 38, data);
		}
	}

}
