package fabrica.game.task;

import fabrica.api.action.Attack;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.api.message.ItemState;
import fabrica.api.type.Group;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.utils.Log;

/**
 * Heals a target's health and/or energy with a modifier (the actor itself or an item it holds),
 * once per modifier rate. It stops when the target is full, when the target is out of reach after
 * healing began, or when the modifier wears out. Marker targets are completed as constructions.
 */
public class HealTask extends ActionTask<Attack> {

	private final Attack data = new Attack();
	private Entity target;
	private boolean isHealing;
	private float rateTimer;

	private EntityData modifier;
	private ItemState modifierItemState;
	private Dna modifierDna;
	private Dna targetDna;

	public HealTask(Entity actor) {
		super(actor);
	}

	@Override
	protected boolean onPrepare(Attack data) {
		this.data.copyFrom(data);
		return true;
	}

	@Override
	public boolean onStart() {

		targetDna = null;

		// find the target
		target = actor.world.getEntity(data.targetId);

		if (target == null) {
			if (Log.verbose)
				Log.v("HealTask: target not found: " + data.targetId);
			return false;
		}

		// can't access:
		if (actor.access(target) == false) {
			if (Log.verbose)
				Log.v("HealTask: actor cannot access target " + target);
			return false;
		}

		// cannot heal immune target
		if (target.session != null && target.immunityTimer > 0) {
			if (Log.verbose)
				Log.v("HealTask: actor cannot heal immune target " + target);
			return false;
		}

		// can't heal dead targets or markers
		if (target.isDead() || target.state.isMarker()) {
			return false;
		} else {

			// keep a copy of the target dna
			targetDna = target.dna;
			modifierItemState = null;

			// verify modifier
			if (actor.id == data.modifierId) {
				modifier = actor.state;
			} else {
				modifier = actor.state.findItemById(data.modifierId);
				// if using modifier has equipment, find it and send info to be
				// updated client
				if (actor.session != null) {
					// Only players get modifierItemState. It is sent to the client after each
					// heal.
					modifierItemState = actor.containerState.findByFirstEntityId(data.modifierId);
				}
			}

			// verify if there is modifier
			if (modifier == null) {
				if (Log.verbose)
					Log.v("HealTask: modifier not found");
				return false;

			}

			// verify modifier dna
			modifierDna = DnaMap.get(modifier.dnaId);
			// Starting the timer at the full rate makes the first heal happen on the first update.
			rateTimer = modifierDna.rate;

			// simulate error on movement prediction for npcs
			if (actor.session == null) {
				randomizeTargetPos(2);
			}

			// chase target
			chase(target);

			// clear the actor's current target
			actor.state.targetId = 0;
			// match the modifier range
			actionRange = modifierDna.actionRange;

			// heal trigger. don't trigger build until the first heal
			actor.trigger(ObjectiveTriggerType.Use, modifierDna);

		}
		isHealing = false;
		Log.v(actor + " is now healing " + target + " with " + modifier);
		return true;
	}

	@Override
	public boolean onUpdate(float dt, boolean inRange) {
		// heal once per modifier rate
		rateTimer += dt;
		if (rateTimer >= modifierDna.rate) {
			rateTimer = 0;
		} else {
			return true;
		}

		// stop if the target or the modifier is no longer valid
		if (isTargetActive() == false) {
			return false;
		}

		if (inRange == false) {
			// Out of range before the first heal keeps the chase going. After healing has begun,
			// it ends the task.
			if (isHealing) {
				if (Log.verbose)
					Log.v(actor + " (healing) can't reach " + target + " anymore " + actionRange);
				// target moved out of range while healing, stop the task
				return false;
			}
		} else {
			// Heals only when the modifier group matches the target's healedBy. Otherwise the task
			// keeps running without healing.
			if (Group.match(modifierDna.group, target.dna.healedBy)) {
				isHealing = true;
				healTarget();
			}
		}
		return true;
	}

	private void healTarget() {
		// energy drain
		actor.state.energy -= actor.dna.energyCost;
		// Energy is clamped at 0, and healing still proceeds at 0 energy.
		if (actor.state.energy < 0) {
			actor.state.energy = 0;
		}
		// repair or heal animation
		if (Group.hasGroup(modifierDna.group, Group.Fixer)) {
			actor.react(Reaction.Fix);
		} else {
			actor.react(Reaction.Use);
		}

		// update entity attention level
		if (actor.attention < modifierDna.attentionRange) {
			actor.attention = modifierDna.attentionRange;
		}

		// wear the modifier
		modifier.quality -= modifierDna.qualityCost;
		// Quality drops before the heals below, so each heal is scaled by the already-worn value.
		modifier.setLifeStateModified();

		// update the modifier state
		if (actor.session != null && modifierItemState != null) {
			modifierItemState.energy = (short) modifier.energy;
			actor.session.send((byte) 34, modifierItemState);
		}
		// update the user state
		actor.state.setLifeStateModified();

		if (target.state.isVulnerable()) {
			actor.setVulnerable();
		}

		// apply heals
		target.state.health += (modifierDna.healthHeal * modifier.quality);
		target.state.energy += (modifierDna.energyHeal * modifier.quality);

		// player class bonus for repair or heal
		if (actor.session != null) {
			if (Group.hasGroup(modifierDna.group, Group.Fixer)) {
				target.state.energy += (float) actor.session.getState().playerClass.fixBonus();
			} else {
				target.state.health += (float) actor.session.getState().playerClass.healBonus();
			}
		}

		// The Heal trigger fires on each heal that leaves health at or above the maximum.
		if(target.state.health >= target.maxHealth())
		{
			target.state.health = target.maxHealth();
			actor.trigger(ObjectiveTriggerType.Heal, target.dna);
		}
		
		// when target construction is complete
		if (target.state.energy >= target.maxEnergy()) {
			// Marker targets finish construction only once energy reaches the maximum.
			target.state.energy = target.maxEnergy();
			// if construction
			if (target.state.isMarker()) {
				target.state.removeFlag(EntityState.FLAG_MARKER);
				target.react(Reaction.Spawn);
				target.state.setCreationStateModified();

				// animate the actor
				actor.react(Reaction.Craft);

				actor.trigger(ObjectiveTriggerType.Build, targetDna);

				actor.session.getState().stats.craft++;

				if (Log.verbose)
					Log.v(actor + " Clan " + actor.state.clanId + " built " + target);
			}
		}
		target.state.setLifeStateModified();
		// animate the healing at target
		target.react(Reaction.Heal);
	}

	private boolean isTargetActive() {
		// if target is inactive (calldown or dropping) then no more hits by
		// this task
		if (target == null || target.isActive() == false) {
			return false;
		}
		// if dead
		if (target.state.health <= 0) {
			return false;
		}
		// if item destroyed
		if (modifier.quality <= 0) {
			return false;
		}
		// With both heal kinds, healing continues until both are full. With one kind, it continues
		// until that one is full. With neither, fullness never stops it.
		if (modifierDna.healthHeal > 0 && modifierDna.energyHeal > 0) {
			if (target.state.health >= target.maxHealth() && target.state.energy >= target.maxEnergy()) {
				return false;
			}
		} else if (modifierDna.healthHeal > 0) {
			if (target.state.health >= target.maxHealth()) {
				return false;
			}
		} else if (modifierDna.energyHeal > 0) {
			if (target.state.energy >= target.maxEnergy()) {
				return false;
			}
		}
		// if target dna changed
		if (target.dna != targetDna) {
			// Compared by reference, so any replacement of the target's dna ends the task.
			return false;
		}
		// if modifier dna changed
		if (modifier.dnaId != modifierDna.id) {
			return false;
		}
		// if modifier not functional anymore, cancel
		if (modifier.energy <= 0) {
			return false;
		}
		// if modifier is broken, cancel
		if (modifier.health <= 0) {
			return false;
		}
		return true;
	}

	@Override
	public void onDispose() {
		modifier = null;
		target = null;
		modifierDna = null;
		targetDna = null;
	}
}
