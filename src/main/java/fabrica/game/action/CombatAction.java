/*
 * Attack action for the weapon item equipped in a given slot. canExecute finds that item, stores
 * its dna and state, decides canAttack and calls refresh, which redraws icon tint, damage value,
 * energy ring and ammo icons from that stored state. execute then sends a Reload act when an ammo
 * weapon is empty, or else an Attack message for the slot, and the button content reads canAttack
 * and hasAmmoInBackpack each frame. refresh and execute read modifierDna and modifierItem, so both
 * need an earlier canExecute that found an equipped item.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Act;
import fabrica.api.action.Attack;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.EquipType;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.Dimension;
import fabrica.g2d.Position;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIProgressCircle;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;
import fabrica.game.hud.item.ItemPointsHud;
import fabrica.utils.Log;

public class CombatAction extends GroundAction
{
	/**
	 * Entity id of an item to attack with as soon as it is seen equipped with an attackable
	 * target; set by the suggestion action after it requests the equip, and reset to 0 once used.
	 */
	public static long autoAttackWithId = 0;
	
	private Dna modifierDna;
	private ItemState modifierItem;
	private boolean canAttack;
	private boolean hasAmmoInBackpack;
	private final Attack attack = new Attack();
	private final byte slot;
	private CombatButtonContent content;
	
	public CombatAction(byte slot)
	{
		this.slot = slot;
		content = button.add( new CombatButtonContent() );
	}
	
	@Override
	public void refresh()
	{
		content.energyProgressBar.visible = modifierDna.ammoDna > 0 && canAttack;		
		// The ring shows energy spent: energy 3 of a dna energy of 10 gives position 0.7.
		content.energyProgressBar.position = 1 - (float)modifierItem.energy / (float)modifierDna.energy;
		content.ammoIcon.visible = false;
		content.damageStats.visible = canAttack;
		
		short damage = C.combatUtils.calcultateDamage(modifierDna, modifierItem.quality);
		content.damageStats.setValue(damage);
		
		if (modifierDna.ammoDna > 0)
			content.damageStats.y.bottom(15);
		else
			content.damageStats.y.bottom(3);
		
		// Assumed true unless an ammo weapon's ammo dna is missing from the player's container
		// below.
		hasAmmoInBackpack = true;
		
		// An empty ammo weapon shows its ammo icon instead of damage and energy, and canAttack is
		// forced true so execute can send a reload.
		if (modifierItem.energy == 0) 
		{
			if (modifierDna.ammoDna > 0)
			{
				Dna ammoDna = DnaMap.get(modifierDna.ammoDna);
				content.ammoIcon.drawable = Assets.icons.findByDna(ammoDna);	
				content.ammoIcon.visible = true;
				
				content.damageStats.visible = false;
				content.energyProgressBar.visible = false;	
				
				ItemState ammoItem = C.context.player.containerState.findByDnaId(ammoDna.id);
				hasAmmoInBackpack = ammoItem != null;
				canAttack = true;
			}
		}
		else if (modifierDna.ammoDna > 0 && Group.hasGroup(modifierDna.group, Group.Ranged))
		{
			Dna ammoDna = DnaMap.get(modifierDna.ammoDna);
			content.ammoIcon.drawable = Assets.icons.findByDna(ammoDna);	
			content.ammoIcon.visible = true;
			
			ItemState ammoItem = C.context.player.containerState.findByDnaId(ammoDna.id);
			hasAmmoInBackpack = ammoItem != null;
		}
		
		// Quality under 1 greys the icon: quality 0.5 gives 155 * 0.5 + 100 = 177 per channel;
		// quality 0 or less drops to 25 and hides the damage value.
		float qualityFactor = modifierItem.quality;
		if (qualityFactor < 1)
		{
			int rgb = (int)(155 * qualityFactor) + 100;
			if (qualityFactor <= 0)
			{
				rgb = 25;
				content.damageStats.visible = false;
			}
		       
			content.icon.color(rgb, rgb, rgb);
		}
		else
		{
			content.icon.color(255, 255, 255);
		}
	}
	
	public boolean hasAmmoInBackpack()
	{
		return hasAmmoInBackpack;
	}
	
	@Override
	protected boolean execute(LocalEntity player, LocalEntity target)
	{
		if (!canAttack)
		{
			C.audio.deny();
			return false;
		}
		
		// An empty ammo weapon reloads instead of attacking; reloads are throttled through
		// FloodManager and attacks by the slot's recharge.
		if (modifierItem.energy == 0 && modifierDna.ammoDna > 0)
		{
			if (!FloodManager.allowed(4, 250L))
				return false;
			
			// Reload
			C.session.send((byte) 15, new Act(modifierItem.firstEntityId, player.id, Act.Reload));
		}
		else
		{
			if (C.context.rechargingSlots.isRecharging(slot))
				return false;
			
			// The item's entity id, not the player's, is sent as the modifier.
			attack.modifierId = modifierItem.firstEntityId;
			attack.targetId = target.id;
			attack.slot = slot;
					
			C.session.send((byte) 13, attack);
			C.gameHud.onAttackAction();
		}
		
		return true;
	}

	@Override
	protected float getActionRange(LocalEntity player, LocalEntity target)
	{
		// With a target and a loaded weapon: the larger of bounds x and z plus the action range
		// (doubled for Firearm or Ranged), minus 10%. E.g. bounds 2 and ranged range 3 give (2 +
		// 6) * 0.9 = 7.2.
		float range;
		
		if (target == null)
		{
			range = player.dna.viewRange;
		}
		else if (modifierItem.energy == 0 && modifierDna.ammoDna > 0)
		{
			range = player.dna.viewRange;
		}
		else
		{
			boolean isRangedWeapon = (Group.hasGroup(modifierDna.group, Group.Firearm) || Group.hasGroup(modifierDna.group, Group.Ranged));
			float modifierRange = isRangedWeapon ? modifierDna.actionRange*2 : modifierDna.actionRange;
			range = Math.max(target.spatial.bounds.x, target.spatial.bounds.z) + modifierRange;
			range *= 0.9f;
		}
		
		return range;
	}
	
	@Override
	protected void track(LocalEntity player, LocalEntity target)
	{
		// Both events carry the class name, the weapon dna name and the world time of day;
		// enemyType is "none" without a target.
		if (target == null)
			AnalyticsManager.event( "A." + this.getClass().getSimpleName(), 200, "enemyType", "none", "weaponType", DnaMap.get(modifierItem.dnaId).name, "worldTime", C.context.environment.getWorldTimeOfTheDay());
		else		
			AnalyticsManager.event( "A." + this.getClass().getSimpleName(), 200, "enemyType", target.dna.name, "weaponType", DnaMap.get(modifierItem.dnaId).name, "worldTime", C.context.environment.getWorldTimeOfTheDay());
	}
	
	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable)
	{
		// True keeps the button shown: no target, non-weapon equipment (equip not Hand), and marker
		// or unmodifiable targets show it with canAttack false. Zombies, a missing container or an
		// empty slot give false.
		boolean canExecuteReason = false;
		
		if (player.containerState == null)
		{
			Log.e("AttackEquipedAction: Player containerState was not initialized!");
		}
		else if (!player.isPlayerZombie())
		{
			ItemState item = player.containerState.findEquipped(slot);
			if (item == null)
				return canExecuteReason;

			modifierDna = DnaMap.get(item.dnaId);
			modifierItem = item;
			content.icon.drawable = Assets.icons.findByDna(modifierDna);
			
			if (target == null || modifierDna.equip != EquipType.Hand)
			{
				canAttack = false;
				refresh();
				canExecuteReason = true;
			}
			else if (target.state.isMarker() || !player.canModify(target))
			{
				canAttack = false;
				canExecuteReason = true;
			}
			else if (Group.match(target.dna.attackedBy, modifierDna.group))
			{
				canAttack = true;
				
				// A pending auto-attack for this item fires once here, right after canAttack
				// becomes true, and is cleared first so it does not repeat.
				if (CombatAction.autoAttackWithId == item.firstEntityId)
				{
					CombatAction.autoAttackWithId = 0;
					execute(player, target);
				}
				
				refresh();
				canExecuteReason = canAttack;
			}
			else
			{
				// The target's attackedBy groups do not include the weapon's group, so this
				// returns false.
				canAttack = false;
				refresh();
				canExecuteReason = canAttack;
			}
		}
		
		return canExecuteReason;
	}
	
	public Dna getItemDna()
	{
		return modifierDna;
	}
	
	@Override
	public void asPrimaryAction()
	{
		button.width.fill();
		button.height.fill();
		content.icon.setSize(100, 100);
	}
	
	@Override
	public void asSecondaryAction()
	{
		// Unlike the primary form, the icon keeps its size.
		button.width.fill();
		button.height.fill();	
	}
	
	public byte getSlot() 
	{
		return slot;
	}
	
	@Override
	public boolean isAvailable()
	{
		return canAttack;
	}
	
	/**
	 * Button content: weapon icon, centred ammo and no-ammo icons at 75% size, damage value near
	 * the bottom, and energy and cooldown rings.
	 */
	class CombatButtonContent extends UIGroup
	{
		private static final float UNAVAILABLE_OPACITY = 0.35f; 
		private final UIIcon icon = add(new UIIcon());
		private final UIIcon ammoIcon;
		private final UIIcon noAmmoIcon;
		
		private final ItemPointsHud damageStats;
		private final UIProgressCircle energyProgressBar;
		private final UIProgressCircle coolDownProgress;
		
		public CombatButtonContent()
		{
			icon.x.center();
			icon.y.center();
			icon.setSize(100, 100);
			
			ammoIcon = add(new UIIcon());
			ammoIcon.visible = false;
			ammoIcon.width.set(0.75f, Dimension.PERCENT);
			ammoIcon.height.set(0.75f, Dimension.PERCENT);
			ammoIcon.x.center();
			ammoIcon.y.center();
			
			noAmmoIcon = add(new UIIcon(Assets.icons.iconUnavailable));
			noAmmoIcon.width.set(0.75f, Dimension.PERCENT);
			noAmmoIcon.height.set(0.75f, Dimension.PERCENT);
			noAmmoIcon.x.center();
			noAmmoIcon.y.center();
			noAmmoIcon.visible = false;
			
			damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
			damageStats.x.center();
			damageStats.y.set(25, Position.BOTTOM);
			add(damageStats);
			
			energyProgressBar = new UIProgressCircle(Assets.hud.progressEnergy);
			energyProgressBar.padding = 1;
			add(energyProgressBar);
			
			coolDownProgress = new UIProgressCircle(Assets.hud.progressCooldown);
			coolDownProgress.margin(5);
			coolDownProgress.visible = true;
			coolDownProgress.padding = 1;
			coolDownProgress.opacity = 0.9f;
			
			add(coolDownProgress);
		}
		
		/**
		 * While recharging, the icon is fully opaque with the cooldown ring shown; when ready it
		 * is dimmed to 0.35 if the ammo icon marks an empty weapon. The no-ammo mark follows
		 * hasAmmoInBackpack except during a recharge, where it keeps its last state.
		 */
		@Override
		protected void act(float dt)
		{
			super.act(dt);
			
			if (canAttack)
			{
				//Cooldown images
				float progress = C.context.rechargingSlots.getProgress(slot);
				if (progress > 0)
				{
					coolDownProgress.position = progress;
					coolDownProgress.visible = true;
					icon.opacity = 1f;
				}
				else
				{
					icon.opacity = ammoIcon.visible ? UNAVAILABLE_OPACITY : 1f;
					coolDownProgress.visible = false;
					noAmmoIcon.visible = !hasAmmoInBackpack;
				}
			}
			else
			{
				noAmmoIcon.visible = !hasAmmoInBackpack;
				coolDownProgress.visible = false;
				icon.opacity = UNAVAILABLE_OPACITY;
			}
		}
	}
}
