package fabrica.game.hud.equip;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.api.type.Group;
import fabrica.game.LocalEntity;

/**
 * Sorts highest orderWeight first, because compareTo is reversed; equal weights compare as 0.
 */
public class EquipSuggestion implements Comparable<EquipSuggestion>
{
	public final Dna itemDna;
	public final ItemState itemState;
	public float orderWeight;
	
	
	public EquipSuggestion(ItemState item)
	{
		this.itemDna = DnaMap.get(item.dnaId);
		this.itemState = item;
		// orderWeight starts at the dna order but is public, so callers may change it after
		// construction.
		this.orderWeight = itemDna.order;
	}
	
	@Override
	public int compareTo(EquipSuggestion o)
	{
		return (orderWeight > o.orderWeight ? -1 : (orderWeight < o.orderWeight ? 1 : 0));
	}

	/**
	 * With a null target, every working, unequipped hand item that meets the level requirement
	 * qualifies. Otherwise the attack group is checked before the heal group, and either match is
	 * enough.
	 */
	public boolean canBeUsedOn(LocalEntity player, LocalEntity target)
	{
		boolean canBeUsed = false;
		
		// Item can be used only if it is working
		if (itemState.quality != 0)
		{
			// Item must be a hand item and not equipped yet
			if (itemDna.equip == EquipType.Hand && itemState.equippedAt == 0)
			{
				// Filter the items attending the level requirement
				if (player.hasRequiredLevel(itemDna))
				{
					// Without a target, any hand item qualifies
					if (target == null)
					{
						canBeUsed = true;
					}
					
					// If the item can be used on the selected target
					else if (Group.match(target.dna.attackedBy, itemDna.group))
					{
						canBeUsed = true;
					}
					
					// If the selected target can be healed by the item
					else if (Group.match(target.dna.healedBy, itemDna.group))
					{
						canBeUsed = true;
					}
				}
			}
		}
		
		return canBeUsed;
	}
	
	public boolean isEnergyHolder()
	{
		return itemDna != null && itemDna.ammoDna > 0;
	}
	
	public boolean canEquipInHand()
	{
		// Item is not equipped and is either a hand item or can be carried
		return itemState.equippedAt == 0 && (itemDna.equip == EquipType.Hand || ActionType.match(itemDna.actions, ActionType.Throw));
	}
}
