/*
 * Suggests the best backpack weapon against the current target and, when run, asks the server to
 * equip it into the slot and marks it for CombatAction's auto-attack. canExecute rates each
 * usable, unequipped hand item by damage with penalties and keeps the highest; the button shows
 * the suggested and currently equipped icons, and execute and getActionRange use that stored
 * choice.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Equip;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.EquipType;
import fabrica.api.type.Group;
import fabrica.api.type.SpecialtyType;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

import java.util.TreeSet;

public class CombatAttackSuggestionAction extends GroundAction
{
	private boolean available;
	
	private ItemState equipped;
	private ItemState itemState;
	private byte slot;
	
	private UIIcon equippedIcon;
	private final UIIcon icon;
	
	/**
	 * Sorts by damageWeight from high to low; a TreeSet drops an item whose weight equals one
	 * already added, so on a tie the earlier item wins.
	 */
	private class ItemQuality implements Comparable<ItemQuality>
	{
		public float damageWeight = 0; 
		private ItemState item;
		
		public ItemQuality(ItemState item, float damageWeight)
		{
			this.item = item;
			this.damageWeight = damageWeight;
		}
		
		@Override
		public int compareTo(ItemQuality o)
		{
			if (this.damageWeight > o.damageWeight)
				return -1;
			
			if (this.damageWeight < o.damageWeight)
				return 1;
			
			return 0;
		}		
	}
	
	public CombatAttackSuggestionAction(byte slot)
	{
		this.slot = slot;
		button.add(new UIIcon(Assets.hud.iconActionSwitchEquip));
		
		equippedIcon = button.add(new UIIcon());
		equippedIcon.setSize(75, 75);
		equippedIcon.opacity = 0.8f;
		equippedIcon.x.right(10);
		equippedIcon.y.bottom(10);
		
		icon = button.add(new UIIcon());
		icon.setSize(100, 100);
		icon.x.left(10);
		icon.y.top(10);
	}
	
	@Override
	protected boolean execute(LocalEntity player, LocalEntity target)
	{
		boolean sent = false;
		
		// Returns true whenever FloodManager allows, even with no suggested item and nothing sent.
		if (FloodManager.allowed(2))
		{
			if (itemState != null)
			{
				Equip equip = new Equip();
				equip.parentId = itemState.ownerId;
				equip.itemId = itemState.firstEntityId;
				equip.toId = player.id;
				equip.carry = false;
				equip.toSlot = slot;

				C.session.send((byte) 38, equip);
				
				// CombatAction attacks with this item once it sees it equipped.
				CombatAction.autoAttackWithId = equip.itemId;
			}
			sent = true;
		}
		
		return sent;
	}
	
	@Override
	protected float getActionRange(LocalEntity player, LocalEntity target)
	{
		float range;

		if (itemState == null || target == null)
		{
			range = player.dna.viewRange;
		}
		else
		{
			Dna modifierDna = DnaMap.get(itemState.dnaId);
			
			// Weapons with reach 2 or more get a wider range: reach 3 on a target with bounds 2
			// gives (3 + 2) * 1.8 = 9.
			if (modifierDna.actionRange < 2.0f)
			{
				range = super.getActionRange(player, target);
			}
			else
			{
				range = modifierDna.actionRange + Math.max(target.spatial.bounds.x, target.spatial.bounds.z);
				range *= 1.8f;
			}
		}
		
		return range;
	}
	
	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable)
	{
		boolean canExecuteReason = false;
		
		if (player.isPlayerZombie())
			return canExecuteReason;
		
		// Cleared on each call past the zombie check, so an old suggestion is not reused.
		itemState = null;
		available = true;
		
		equipped = player.containerState.findEquipped(slot);
		if (equipped != null)
			equippedIcon.drawable = Assets.icons.findByDna(DnaMap.get(equipped.dnaId));
		else 
			equippedIcon.drawable = Assets.icons.iconAttack;
		
		// Without a target the button is offered only when the slot holds an item, and available
		// stays true.
		if (target == null)
		{
			icon.drawable = Assets.icons.iconAttack;
			canExecuteReason = equipped != null;
			
			return canExecuteReason;
		}
		
		if (!player.canModify(target))
			return canExecuteReason;
		
		TreeSet<ItemQuality> sortedItems = new TreeSet<ItemQuality>();
		for (int i = 0; i < player.containerState.size; i++)
		{
			ItemState item = player.containerState.items[i];
			
			Dna itemDna = DnaMap.get(item.dnaId);

			//Skip broken, non-weapon and already equipped items
			if (item.quality == 0 || itemDna.equip != EquipType.Hand || item.equippedAt != 0)
				continue;
			
			//Check if item can attack the target
			if (!Group.match(target.dna.attackedBy, itemDna.group))
				continue;
			
			//Check if player has enough level for item
			if (!player.hasRequiredLevel(itemDna))
				continue;

			//Rate damage with item quality
			float damage = C.combatUtils.calcultateDamage(itemDna, item.quality);
			
			//Item specialty matches target type
			if (SpecialtyType.match(itemDna.specialty, target.dna.specialty))
				damage *= 0.5f;
			else	//Penalty damage  - item has no ammo in backpack
			{		
				// Weapons without a matching specialty lose a quarter when they are empty and the
				// backpack holds no ammo for them.
				if (itemDna.ammoDna > 0 && !hasAmmo(player, item, itemDna))
					damage *= 0.75f;
			}
			
			sortedItems.add( new ItemQuality(item, damage) );
		}
		
		// first() is the highest-rated item; with none, available becomes false.
		if (sortedItems.size() > 0)
		{
			itemState = sortedItems.first().item; 
		}
		available = itemState != null;
		
		// The main icon shows the suggestion, else the equipped item, else the generic attack
		// icon.
		if (itemState != null)
			icon.drawable = Assets.icons.findByDna(DnaMap.get(itemState.dnaId));
		else if (equipped == null)
			icon.drawable = Assets.icons.iconAttack;
		else
			icon.drawable = Assets.icons.findByDna(DnaMap.get(equipped.dnaId));
		
		canExecuteReason = available;
		return canExecuteReason;
	}
	
	/**
	 * False only for an ammo weapon with zero energy and no container item of its ammo dna.
	 */
	private boolean hasAmmo(LocalEntity player, ItemState modifier, Dna modifierDna)
	{
		if (modifier.energy == 0 && modifierDna.ammoDna > 0)
		{
			for (int i = 0; i < player.containerState.size; i++)
			{
				ItemState item = player.containerState.items[i];
				if (item.dnaId == modifierDna.ammoDna)
					return true;
			}
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean isAvailable()
	{
		return available;
	}
}
