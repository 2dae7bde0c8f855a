/*
 * Attack action for a slot with no weapon item: damage comes from the player's own dna and
 * quality, and zombie players get a zombie attack icon. canExecute recomputes icon, damage and
 * canAttack on each call; canAttack then gates execute, isAvailable and the button's dimming and
 * cooldown ring.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Attack;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIProgressCircle;
import fabrica.game.LocalEntity;
import fabrica.game.hud.item.ItemPointsHud;

public class AttackAction extends GroundAction
{
	private boolean canAttack;
	/**
	 * One Attack message is reused; canExecute fills modifierId and execute fills targetId and
	 * slot before each send.
	 */
	private final Attack attack = new Attack();
	private byte slot;
	private AttackButtonContent content;
	
	public AttackAction(byte slot)
	{
		this.slot = slot;
		this.content = button.add( new AttackButtonContent() );
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target)
	{	
		// A denied attack plays the deny sound and sends nothing; a recharging slot is skipped
		// silently.
		if (!canAttack)
		{
			C.audio.deny();
			return false;
		}
		
		if (C.context.rechargingSlots.isRecharging(slot))
			return false;
		
		attack.targetId = target.id;
		attack.slot = slot;
				
		C.session.send((byte) 13, attack);
		C.gameHud.onAttackAction();
		
		return true;
	}
	
	@Override
	public void asPrimaryAction()
	{
		button.width.fill();
		button.height.fill();
		content.icon.setSize(100, 100);
	}
	
	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable)
	{
		// Only a target whose attackedBy lacks the player's group returns false; null, marker or
		// unmodifiable targets keep the button but with canAttack false.
		boolean canExecuteReason = true;
		
		if (player.isPlayerZombie())
			content.icon.drawable = Assets.icons.iconActionZombieAttack;
		else
			content.icon.drawable = Assets.icons.iconAttack;
		
		short damage = C.combatUtils.calcultateDamage(player.dna, player.state.quality);
		content.damageStats.setValue(damage);
		
		if (target == null )
			canAttack = false;
		else if (target.state.isMarker() || !player.canModify(target))
		{	
			canAttack = false;
		}
		else
		{
			attack.modifierId = player.id;

			if (Group.match(target.dna.attackedBy, player.dna.group))
				canAttack = true;
			else
			{
				canAttack = false;
				canExecuteReason = false;
			}
		}
		
		return canExecuteReason;
	}
	
	@Override
	public boolean isAvailable()
	{
		return canAttack;
	}

	class AttackButtonContent extends UIGroup
	{
		private final UIIcon icon = add(new UIIcon());
		
		private final ItemPointsHud damageStats;
		private final UIProgressCircle coolDownProgress;
		
		public AttackButtonContent()
		{
			icon.setSize(100, 100);
			icon.x.center();
			icon.y.center();
			
			damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
			damageStats.x.center();
			damageStats.y.set(5, Position.BOTTOM);
			
			add(damageStats);
			
			coolDownProgress = new UIProgressCircle(Assets.hud.progressCooldown);
			coolDownProgress.margin(5);
			coolDownProgress.visible = true;
			coolDownProgress.opacity = 0.9f;
			coolDownProgress.position = 0;
			
			add(coolDownProgress);
		}
		
		/**
		 * Each frame an attack-ready button is fully opaque with its damage value, plus a cooldown
		 * ring while recharge progress is above zero; otherwise the icon drops to 25% opacity and
		 * both are hidden.
		 */
		@Override
		protected void act(float dt)
		{
			super.act(dt);
			
			if (canAttack)
			{
				damageStats.visible = true;

				//Cooldown images
				float progress = C.context.rechargingSlots.getProgress(slot);
				icon.opacity = 1f;
				if (progress > 0)
				{
					coolDownProgress.position = progress;
					coolDownProgress.visible = true;
				}
				else
				{
					coolDownProgress.visible = false;
				}
			}
			else
			{
				damageStats.visible = false;
				icon.opacity = 0.25f;
				coolDownProgress.visible = false;
			}
		}
	}

}
