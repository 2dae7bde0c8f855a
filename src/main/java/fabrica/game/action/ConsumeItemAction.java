/*
 * Gives the local player a health or energy icon for inventory items it may consume, and on use
 * sends a Consume act for the item's first entity and owner. If the item heals health, it then
 * starts the heal recharge at the dna's rate.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.LocalEntity;

/**
 * Orders player to eat a usable item from inventory
 */
public class ConsumeItemAction extends ItemAction {

	@Override
	protected Drawable getIcon(LocalEntity entity, ItemState itemState) {

		Drawable icon = null; 
		// Any entity other than the local player gets a null icon.
		if (entity == C.context.player) {
			Dna dna = DnaMap.get(itemState.dnaId);
			if (ActionType.match(dna.actions, ActionType.Consume)) {
				// Unlike ConsumeAction there is no zombie check here; only the consumedBy group
				// rule applies.
				if (dna.consumedBy <= 0 || (dna.consumedBy > 0 
						&& Group.match(entity.dna.group, dna.consumedBy))) {					
					icon = (dna.healthHeal > dna.energyHeal) ? 
							Assets.hud.iconActionAddHealth : Assets.hud.iconActionAddEnergy;
				}
			}
		}
		return icon;
	}

	@Override
	protected void doExecute(UIControl sender, LocalEntity actor, ItemState itemState, int amount) {
		// The act is sent before the recharge starts.
		C.session.send((byte) 15, new Act(itemState.firstEntityId, itemState.ownerId, Act.Consume));

		Dna dna = DnaMap.get(itemState.dnaId);
		if (dna.healthHeal > 0) {
			C.context.rechargingSlots.rechargeHeal(dna.rate);
		}
	}
}
