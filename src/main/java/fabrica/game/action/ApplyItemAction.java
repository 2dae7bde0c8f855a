/*
 * Item action that offers the accept icon only for the local player's Cure items while the
 * player's dna has curedDna above zero; running it sends a Consume act for the item's first entity
 * and owner.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.LocalEntity;

public class ApplyItemAction extends ItemAction
{
	@Override
	protected Drawable getIcon(LocalEntity entity, ItemState itemState)
	{
		// Any other entity gets no icon.
		if (entity != C.context.player)
			return null;
		
		Dna dna = DnaMap.get(itemState.dnaId);
		if (ActionType.match(dna.actions, ActionType.Cure ) &&  entity.dna.curedDna > 0)
			return Assets.hud.iconActionAccept;
		
		return null;
	}
	
	@Override
	protected void doExecute(UIControl sender, LocalEntity actor, ItemState itemState, int quantity) 
	{
		C.session.send((byte) 15, new Act(itemState.firstEntityId, itemState.ownerId, Act.Consume ));		
	}
}
