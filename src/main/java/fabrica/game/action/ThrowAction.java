/*
 * Offers a throw at a ground target using ammo equipped in one slot. canExecute checks the target,
 * then reload picks the first Throw-capable dna equipped in that slot that the player's container
 * holds, caches the item and dna, and updates the button. execute sends the attack and starts the
 * slot's recharge. The button content reads that recharge every frame to switch between the
 * cooldown view and the ready view.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Attack;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EquipState;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.Dimension;
import fabrica.g2d.Position;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIProgressCircle;
import fabrica.game.LocalEntity;
import fabrica.game.hud.item.ItemPointsHud;

public class ThrowAction extends GroundAction {

	/**
	 * Set only by reload and read by execute, so execute assumes an earlier canExecute succeeded;
	 * both fields are null until then.
	 */
	private Dna modifierDna;
	private ItemState modifierItem;
	/**
	 * Reused for every throw; only its modifier and target ids are rewritten before each send.
	 */
	private final Attack attack = new Attack();
	private final byte slot;
	private ThrowButtonContent content;

	/**
	 * Button content: the ammo icon, the loaded ammo's damage value, and a cooldown circle over
	 * the icon.
	 */
	class ThrowButtonContent extends UIGroup {

		private final UIIcon icon = add(new UIIcon());
		private final ItemPointsHud damageStats;
		private final UIProgressCircle coolDownProgress;

		public ThrowButtonContent() {
			icon.width.set(0.8f, Dimension.PERCENT);
			icon.height.set(0.8f, Dimension.PERCENT);
			icon.x.center();
			icon.y.center();

			damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
			damageStats.x.center();
			damageStats.y.set(5, Position.BOTTOM);
			add(damageStats);

			coolDownProgress = new UIProgressCircle(Assets.hud.progressCooldown);
			coolDownProgress.margin(5);
			coolDownProgress.marginBottom = 15;
			coolDownProgress.visible = true;
			coolDownProgress.padding = 1f;
			coolDownProgress.opacity = 0.75f;
			add(coolDownProgress);
		}

		@Override
		protected void act(float dt) {
			super.act(dt);
			// Any progress above zero counts as cooling down. For example, 0.4 puts the circle at
			// 0.4, dims the icon to 0.25 and hides the damage value, while zero restores the ready
			// view.
			float progress = C.context.rechargingSlots.getProgress(slot);
			if (progress > 0f) {
				coolDownProgress.position = progress;
				coolDownProgress.visible = true;
				icon.opacity = 0.25f;
				damageStats.visible = false;
			} else {
				icon.opacity = 1f;
				coolDownProgress.visible = false;
				damageStats.visible = true;
			}
		}

	}

	public ThrowAction(byte slot) {
		this.slot = slot;
		content = button.add(new ThrowButtonContent());
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {

		// Throwing while the slot recharges plays a deny sound and sends nothing.
		if (C.context.rechargingSlots.isRecharging(slot)) {
			C.audio.deny();
			return false;
		}

		attack.modifierId = modifierItem.firstEntityId;
		attack.targetId = target.id;
		C.session.send((byte) 17, attack);
		C.gameHud.onAttackAction();
		// Starts the cooldown at the ammo dna's rate; act later reads it back through getProgress.
		C.context.rechargingSlots.recharge(slot, modifierDna.rate);
		
		return true;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		// Rejects a missing target, a zombie player and marker targets, and also any target whose
		// attackedBy groups do not match the player's group.
		if (target == null ||
				player.isPlayerZombie() ||
				target.state.isMarker() || !Group.match(target.dna.attackedBy, player.dna.group)) {
			return false;
		}

		// The first equipped entry in this slot whose dna has Throw decides the result. A failed
		// reload ends the search.
		for (int i = 0; i < player.state.equippedDnas.size; i++) {
			EquipState equipped = player.state.equippedDnas.items[i];

			if (equipped.slot != slot) {
				continue;
			}

			Dna ammoDna = DnaMap.get(equipped.dnaId);
			if (ActionType.match(ammoDna.actions, ActionType.Throw)) {
				return reload(player, ammoDna);
			}
		}

		return false;
	}

	/**
	 * Looks the ammo up in the player's container. Only a found item replaces the cache and
	 * redraws the damage and icon; otherwise the previous cache stays as it was.
	 */
	private boolean reload(LocalEntity player, Dna ammoDna) {
		ItemState item = player.containerState.findByDnaId(ammoDna.id);
		if (item != null) {
			modifierItem = item;
			modifierDna = ammoDna;
			content.damageStats.visible = true;
			content.damageStats.setValue(modifierDna.healthDamage);
			content.icon.drawable = Assets.icons.findByDna(ammoDna);
			return true;
		}
		return false;
	}

	@Override
	protected float getActionRange(LocalEntity player, LocalEntity target) {
		// Throw reach is the player's view range, whatever the target.
		return player.dna.viewRange;
	}

	@Override
	public void asPrimaryAction() {
		// As the primary action, the button fills its parent and the icon gets a fixed 100 by 100
		// size.
		button.width.fill();
		button.height.fill();
		content.icon.setSize(100f, 100f);
	}

}
