/*
 * Applies an equipped cure or infect item to a target. canExecute scans the player's equipped
 * dnas, keeps the first one backed by a container item that fits the target, sets icon and badge
 * and refreshes the button. execute then sends an Apply act with that stored item, so it depends
 * on canExecute having run first.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.game.LocalEntity;
import fabrica.utils.Log;

public class ApplyAction extends GroundAction
{
	private final UIIcon icon = button.add(new UIIcon());
	private final UIIcon badge = button.add(new UIIcon(Assets.icons.badgeAddLife));
	private ItemState modifierItem;
	private Dna itemDna;
	
	public ApplyAction()
	{
		badge.setBounds(5, 5, 25, 25);
	}
	
	@Override
	protected boolean execute(LocalEntity player, LocalEntity target)		
	{
		C.session.send((byte) 15, new Act(target.id, modifierItem.firstEntityId, Act.Apply));
		return true;
	}
	
	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable)		
	{
		boolean execute = false;
		
		if (!player.canModify(target))
			return execute;
		
		//Find item in player's containerState 
		if (player.containerState == null)
		{
			Log.e("ApplyAction: Player containerState was not initialized!");
			return false;
		}

		// Dnas with equip None are skipped; modifierItem and itemDna keep the last item checked
		// even when the method ends false.
		for (int i = 0; i < player.state.equippedDnas.size; i++)
		{
			itemDna = DnaMap.get(player.state.equippedDnas.items[i].dnaId);

			if (itemDna.equip == EquipType.None)
				continue;

			modifierItem = player.containerState.findByDnaId(itemDna.id);
			if (modifierItem != null)
			{		
				icon.drawable = Assets.icons.findByDna(itemDna);
				
				// Cure needs the target dna's curedDna above zero; Infect needs its infectedDna
				// above zero.
				if (ActionType.match(itemDna.actions, ActionType.Cure ) &&  target.dna.curedDna > 0)
				{
					badge.drawable = Assets.icons.badgeAddLife;
					refresh();
					return true;
				}
				else if (ActionType.match(itemDna.actions, ActionType.Infect ) &&  target.dna.infectedDna > 0)
				{
					badge.drawable = Assets.icons.badgeInfect;
					refresh();
					return true;
				}
			}
		}
		return execute;
	}
}
