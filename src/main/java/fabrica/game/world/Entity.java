/*
 * Runs one live object in the world: it wraps a persistent EntityData record and the Dna template
 * chosen by its dnaId. The world drives it through update(dt) for per-frame timers, tasks and the
 * death check, and through evolve() for energy expiry, spawning, item generation, timed morphing
 * and area healing. Damage enters through causeRangedDamage and causeDamageOn and lowers
 * state.health; once health reaches zero, update calls die(), which explodes, splits, degrades
 * items, then morphs, drops or respawns. Every Dna change goes through morph or expire, then
 * onDnaChanged, which rebuilds bounds, tasks and map registration. Inventory refreshes requested
 * with updateContainer(false) are deferred to the next update or fastForwardUpdate.
 */
package fabrica.game.world;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import fabrica.api.action.Denial;
import fabrica.api.action.Move;
import fabrica.api.action.Reaction;
import fabrica.api.dna.CreateWith;
import fabrica.api.dna.DamageModifier;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.message.CharState;
import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.CombatType;
import fabrica.api.type.ContainerType;
import fabrica.api.type.DnaFlagType;
import fabrica.api.type.EntityType;
import fabrica.api.type.EquipType;
import fabrica.api.type.Group;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.api.type.OwnershipType;
import fabrica.api.type.SpecialtyType;
import fabrica.api.type.TemperatureType;
import fabrica.game.S;
import fabrica.game.channel.DnaCounter;
import fabrica.game.data.EntityData;
import fabrica.game.session.Session;
import fabrica.game.task.TaskManager;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.CombatUtils;
import fabrica.utils.LevelUtils;
import fabrica.utils.Log;
import fabrica.utils.RandomUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Equality and hashing use only id, so two Entity objects built from the same EntityData compare
 * equal.
 */
public class Entity {

	/**
	 * Runtime position used by every range test. teleport and morph copy it back into state, and
	 * the constructor seeds it from state.x and state.y.
	 */
	public final Vector2 pos = new Vector2();
	/**
	 * The quad-tree node holding this entity; dispose removes the entity from it.
	 */
	public QuadTreeNode quadTreeNode;
	
	public Session session;
		
	public World world;
	final EvolveGroup evolveGroup;

	public final long id;
	public Dna dna;
	public final EntityData state;

	/**
	 * Defense equipment read by causeDamageOn. A null or empty array skips both the equipment
	 * defense and the quality wear.
	 */
	Array<EquippedItem> equippedDefense;
	
	/**
	 * Held items: the left hand uses slot 6 and the right hand slot 5, as set by packOrHold and
	 * createWithItems and cleared by makeRoomForEquip.
	 */
	public EntityData equipLeftHand;
	public EntityData equipRightHand;
	public ContainerState containerState;
	/**
	 * Item equipped at slot 1. While it is set, its Dna maxWeight replaces the entity's own in
	 * canSupportWeight and getMaxAllowedWeight.
	 */
	public EntityData backpack;
	/**
	 * Seconds of protection left. While positive, causeDamageOn ignores this target, canAttack and
	 * canModify refuse, and update copies the value into state.timer.
	 */
	public float immunityTimer;
	/**
	 * Set to 2.5 seconds when an explosion sets a temperature; update restores
	 * TemperatureType.Normal when it runs out.
	 */
	private float burningTimer;
	public Entity lastEntityAttacked;
	/**
	 * Counts down from the channel's vulnerabilityTime; reaching zero clears lastEntityAttacked
	 * and removes FLAG_VULNERABLE.
	 */
	public float lastEntityAttackedTimer;
	public Entity lastAttacker;
	/**
	 * When a positive value counts down to zero, update deactivates the entity and returns before
	 * the death check.
	 */
	public float markTimer;
	private boolean active;
	/**
	 * Cooldown in seconds between resurrections; a request made while it is positive is denied
	 * with the remaining whole seconds.
	 */
	public float ressurrectTimer;
	private boolean requestResurrect;
	public TaskManager tasks;
	/**
	 * Decays by 2 per second in update and stops at 0.
	 */
	public float attention;
	public byte lastReaction;
	/**
	 * world.nanoTime at which lastReaction was stored; react compares it to keep a death or
	 * explosion for the rest of that tick.
	 */
	public long lastReactionModified;
	private float selfHealTimer;
	private float vanishTimer;
	/**
	 * Computed once in the constructor from the spawn position; causeDamageOn uses it to protect
	 * map decorations outside modifiable areas.
	 */
	private boolean isInModifiableTerrain = true;
	private boolean requestUpdateContainer;
	public boolean canExpire = true;
	/**
	 * Starts at 100 so the first isInActiveControlPoint call looks up a control point at once
	 * instead of waiting 10 seconds.
	 */
	private float controlPointCheckInterval = 100;
	public Entity controlPoint;
	public boolean hasDensityMapped;
	public int totalDamageTaken;
	/**
	 * Pending deactivation delay. While positive, update only counts it down and returns, so
	 * nothing else runs for the entity in that time.
	 */
	private float requestDeactivate;
	/**
	 * Diagonal of the Dna footprint, e.g. boundsX 3 and boundsZ 4 give 5. The constructor sets 1
	 * before onDnaChanged computes the real value.
	 */
	public float boundRadius;
	/**
	 * Seconds accumulated toward the next zombie health drain; it is reset after each drain.
	 */
	public float zombieTimeToLive;
	/**
	 * Footprint after rotation, with boundsX and boundsZ swapped for angles other than 0 and 180;
	 * used by intersects.
	 */
	public int rotatedBoundsWidth;
	public int rotatedBoundsHeight;
	/**
	 * Link object shared by the following and the follower entity; both point to the same
	 * instance.
	 */
	public EntityLink link;
	
	/**
	 * Template-only instance: there is no world, the id is 0 and the EntityData is empty, and
	 * onDnaChanged is not called, so tasks, bounds and map registration stay unset.
	 */
	public Entity(Dna dna) {
		world = null;
		evolveGroup = null;
		this.id = 0L;
		state = new EntityData();
		this.dna = dna;
		if (isPlayerZombie()) {
			this.ressurrectTimer = S.config.ressurectInterval;
		}
	}
	
	/**
	 * The order matters here: onDnaChanged needs world and state.dnaId, and rotate needs the dna
	 * it loads. Children with dnaId 0 are removed afterwards.
	 */
	protected Entity(World world, EntityData state, EvolveGroup evolveGroup) {
		this.world = world;
		this.evolveGroup = evolveGroup;
		this.id = state.id;
		this.state = state;
		pos.set(state.x, state.y);
		boundRadius = 1;
		onDnaChanged();
		setActive(true);
		rotate(state.rotation);
		isInModifiableTerrain = world.isModifiableArea(state.x, state.y);
		if (isPlayerZombie()) {
			this.ressurrectTimer = S.config.ressurectInterval;
		}
		
		// Iterates over a copy because removeChild changes the list being read.
		for (EntityData item : new ArrayList<EntityData>(state.listChildren())) {
			if (item.dnaId == 0) {
				Log.report("Removing item "+item+" from inventory "+this+" due invalid dna id");
				state.removeChild(item.id);
			}
		}
		
		for (EntityData item : new ArrayList<EntityData>(state.listStashChildren())) {
			if (item.dnaId == 0) {
				Log.report("Removing item "+item+" from stash "+this+" due invalid dna id");
				state.removeFromStash(item.id);
			}
		}
	}
	
	/**
	 * Reloads dna from state.dnaId, so it must run after the record's dnaId has changed. It clears
	 * the hand references, stops and replaces the TaskManager, and resets the death timer, map
	 * mark, wave outcome and vanish countdown for the new Dna.
	 */
	private void onDnaChanged() {
		this.dna = DnaMap.get(state.dnaId);
		this.boundRadius = (float)Math.sqrt(dna.boundsX*dna.boundsX + dna.boundsZ*dna.boundsZ);
		equipLeftHand = null;
		equipRightHand = null;
		if (tasks != null) {
			tasks.stopAll();
		}
		
		tasks = new TaskManager(this);
		
		// With deathTimer 30, a timer of 0 becomes 30, while a timer of 12 already running is
		// kept. A Dna without deathTimer clears any leftover timer.
		if (this.dna.deathTimer > 0) {
			if (state.timer <= 0) {
				state.setLifeStateTimer(this.dna.deathTimer);
			}
		} else if (state.timer != 0f) {
			state.setLifeStateTimer(0f);
		}
		
		// Unregistering first keeps a single registration when the Dna changes from one shown Dna
		// to another.
		world.worldMarks.unregister(this);
		if (this.dna.showOnMap) {
			world.worldMarks.register(this);
		}
		
		if (dna.flags == DnaFlagType.WaveSuccess) {
			world.onWaveComplete(true);
		} else if (dna.flags == DnaFlagType.WaveFailure) {
			world.onWaveComplete(false);
		}
		
		this.vanishTimer = this.dna.vanish;
	}

	
	@Override
	public String toString() {
		return dna.name + "["+id+"] " + state.name;
	}
	
	public String describe() {
		boolean modifiableArea = world.isModifiableArea(pos.x, pos.y);
		// The same expiry rule evolve uses, without its marker check, reported for diagnostics
		// only.
		boolean expirable = canExpire && (dna.modifiable || state.entityType == EntityType.Wave || modifiableArea || state.clanId != -2);
		return dna.name + "["+id+"] " +state.name+" "+state.x+","+state.y
				+" "+state.creatorId
				+" modifiableArea: "+modifiableArea
				+" canExpire: "+expirable
				+" modifiable: "+dna.modifiable
				+" clanId: "+state.clanId;
	}
		
	/**
	 * Per-frame step. Pending requests are handled first, then tasks and the timers; the death
	 * check and vanish countdown come last, so health changes made earlier in the frame take
	 * effect the same frame.
	 */
	public void update(float dt) {
		
		controlPointCheckInterval += dt;
		
		// Only controlPointCheckInterval advances while the player session is initializing.
		if (session != null && session.initializing) {
			return;
		}
		
		// Markers are topped back up to their Dna energy, so energy-cost expiry cannot exhaust
		// them.
		if (state.isMarker() && state.energy < dna.energy) {
			state.energy = dna.energy;
		}
		
		if (requestDeactivate > 0f) {
			requestDeactivate -= dt;
			if (requestDeactivate <= 0f) {
				setActive(false);
			}
			return;
		}
		
		// Resurrection requests from requestResurrect() are handled here on the update path
		// instead of at call time.
		if (requestResurrect) {
			requestResurrect = false;
			if (ressurrectTimer <= 0f) {
				ressurrect();
			} else {
				deny(Denial.AntidoteInterval, (short)ressurrectTimer);
			}
		}
		
		if (ressurrectTimer > 0f) {
			ressurrectTimer -= dt;
		}
		
		// Character changes queued by changeCharState are applied here. Morphing happens only for
		// a positive dnaId that differs from the current one. The request is cleared even when
		// applying it throws.
		if (requestCharStateChange != null) {
			try {
				if (requestCharStateChange.dnaId > 0 && dna.id != requestCharStateChange.dnaId) {
					morph(DnaMap.get(requestCharStateChange.dnaId), false);
				}
				state.setCharState(requestCharStateChange.name, requestCharStateChange.hairModel, requestCharStateChange.bodyModel, requestCharStateChange.legsModel, requestCharStateChange.privilege);
			} catch (Throwable e) {
				Log.e(this + " was unable to process requestCharStateChange", e);
			}
			
			requestCharStateChange = null;
		}
		
		// Flushes an inventory refresh deferred by updateContainer(false).
		if (requestUpdateContainer) {
			updateContainer(true);
		}
		
		tasks.update(dt);
		
		if (state.temperature != TemperatureType.Normal) {
			burningTimer -= dt;
			if (burningTimer <= 0f) {
				state.temperature = TemperatureType.Normal;
				state.setLifeStateModified();
			}
		}
		
		if (attention > 0) {
			attention -= 2f * dt;
			if (attention <= 0) {
				attention = 0;
			}
		}
		
		// Heals only while energy is above 90% of the maximum. Because selfHealTimer starts at 0,
		// the first heal is immediate and later heals come every 10 seconds, e.g. health 95 of 100
		// with autoHeal 10 becomes 100 after the clamp.
		if (dna.autoHeal > 0 && state.health < maxHealth() && state.energy / maxEnergy() > 0.9) {
			selfHealTimer -= dt;
			if (selfHealTimer <= 0f) {
				selfHealTimer = 10f;
				state.health += dna.autoHeal;
				if (state.health > maxHealth()) {
					state.health = maxHealth();
				}
				state.setLifeStateModified();
			}
		}
		
		// Immunity is written into state.timer so it is sent as the life-state timer; while
		// immune, a Dna death timer does not count down.
		if (immunityTimer > 0) {
			immunityTimer -= dt;
			if (immunityTimer < 0) {
				immunityTimer = 0;
			}
			
			this.state.timer = immunityTimer;
			state.setLifeStateModified();
		} else {
			if (state.timer > 0) {
				state.timer -= dt;
				if (state.timer < 0) {
					state.timer = 0;
					//these should die the next frame
					state.health = 0;
				} else {
					state.setLifeStateModified();
				}
			}
		}
		
		// Ends the window opened by setVulnerable.
		if (lastEntityAttackedTimer > 0) {
			lastEntityAttackedTimer -= dt;
			if (lastEntityAttackedTimer <= 0) {
				lastEntityAttackedTimer = 0;
				lastEntityAttacked = null;
				state.removeFlag(EntityState.FLAG_VULNERABLE);
			}
		}
		
		if (markTimer > 0) {
			markTimer -= dt;
			if (markTimer <= 0) {
				setActive(false);
				return;
			}
		}
		
		// Non-zombie players are raised to the channel's minPlayerHealth before the death check,
		// so a positive floor keeps die() from running for them here.
		if (session != null && !isPlayerZombie()) {
			float minPlayerHealth = world.getChannel().minPlayerHealth;
			state.health = Math.max(state.health, minPlayerHealth);
		}
		
		// Player zombies lose 25 health per full second, e.g. 100 health reaches 0 after 4
		// seconds.
		if (session != null && isPlayerZombie() && state.health > 0) {
			
			zombieTimeToLive += dt;
			if (zombieTimeToLive >= 1) {
				state.health -= 25;
				zombieTimeToLive = 0;
				state.setLifeStateModified();
			}
		}
		
		if (state.health <= 0) {
			die();
		}
		
		// Vanishing Dnas are deactivated once their lifetime, set from dna.vanish in onDnaChanged,
		// runs out.
		if (vanishTimer > 0) {
			vanishTimer -= dt;
			if (vanishTimer <= 0) {
				setActive(false);
			}
		}
	}
	
	/**
	 * Needs a positive curedDna and an Antidote in the inventory, which is consumed. It morphs
	 * without restoring health, then respawnPlayer handles the spawn reaction, position and
	 * immunity, and the cooldown restarts.
	 */
	private void ressurrect() {
		if (dna.curedDna <= 0) {
			Log.report(this+" tried to ressurrect, but curedDna is "+(int) dna.curedDna);
			return;
		}
		if (!consumeItemOnBackpack(DnaMap.get("Antidote"))) {
			return;
		}
		
		morph(DnaMap.get(dna.curedDna), false);
		
		react(Reaction.Cure);
		
		respawnPlayer();
		this.ressurrectTimer = S.config.ressurectInterval;
		
	}
	
	/**
	 * Runs when update or fastForwardUpdate finds health at or below zero. The outcome depends on
	 * dna.deadDna: a positive value morphs into a corpse Dna, -2 resets the world, and any other
	 * value drops and deactivates a non-player or respawns a player.
	 */
	private void die() {
		
		// Exploding Dnas damage everything around them with full factor before reacting; the
		// entity itself is skipped by causeRangedDamage.
		if (dna.explosionRange > 0) {
			causeRangedDamage(this.pos, this.state, dna, dna.explosionRange, CombatUtils.getExplosionType(dna), 1f);
			react(Reaction.Explode);
		} else {
			react(Reaction.Death);
		}
		
		// Markers only deactivate after 0.1 seconds; none of the dropping, splitting or morphing
		// below applies to them.
		if (state.isMarker()) {
			requestDeactivate = 0.1f;
			return;
		}
		
		if (this.session != null) {
			verifyDroppable();
		}
		
		tasks.stopAll();
		
		split();

		// Only repairable items (repairPrice above 0) wear. For non-players, quality becomes
		// random in [0, min(quality, 0.5)], e.g. 0.8 gives a value up to 0.5. For live players,
		// items in slots other than 0 and 1 lose 0.5%, e.g. 0.8 becomes 0.796.
		for (EntityData item : state.listChildren()) {
			if (item.dnaId <= 0) {
				Log.report("error: invalid equipment, dna = "+dna+", item = "+item.name);
				continue;
			}
			Dna itemDna = DnaMap.get(item.dnaId);
			if (itemDna.repairPrice > 0L) {
				if (this.session == null) {
					item.quality = MathUtils.random(0f, Math.min (Math.min(0.5f, item.quality), 0.5f));
				}
				else {
					if (!isPlayerZombie() && item.equippedAt != 0 && item.equippedAt != 1) {
						item.quality *= 0.995f;
					}
				}
			}
		}
		
		// A corpse Dna exists. Non-player corpses get clanId -1, which lets expire() remove them
		// once their energy runs out. Corpses whose Dna has no View action drop loot directly.
		if (dna.deadDna > 0) {
			if (state.entityType == EntityType.NonPlayer) {
				state.clanId = -1;
			}
			Dna newDna = DnaMap.get(dna.deadDna);
			morph(newDna, true);
			updateContainer(false);
			if (session != null) {
				track("GP.CharDead");
			} else if (!ActionType.match(newDna.actions, ActionType.View)) {
				dropAll(world.getChannel().chanceOfDropItem);
			}
		} else if (dna.deadDna == -2) {
			world.resetAsync();
		} else {
			if (session == null) {
				dropAll(world.getChannel().chanceOfDropItem);
				requestDeactivate = 0.1f;
			} else {
				// Players drop one random item in roughly one death out of five before respawning.
				if (RandomUtils.randInt(0, 100) < 20) {
					dropItemWhenDead();
				}
				respawnPlayer();
			}
		}
		
		if (link != null) {
			unlink();
		}
		
		// Vulnerable players lose 50 to 100 xp, but not below LevelUtils.xpRequired of the level
		// one below the current one, so one death costs at most one level.
		int level = LevelUtils.level(state.xp);
		if (this.session != null && (level > 0) && !isPlayerZombie()) {
			if (state.isVulnerable()) {
				int newxp = state.xp - RandomUtils.randInt(50, 100);
				state.xp = Math.max(newxp, LevelUtils.xpRequired(LevelUtils.level(state.xp)-1));
			}
			if (state.xp < 0) {
				state.xp = 0;
			}
			int newLevel = LevelUtils.level(state.xp);
			
			// On a level loss, one class level entry that is still positive is lowered by 1 at
			// random, and the session is saved.
			if (newLevel < level) { //loss level
				
				byte[] levels = session.getState().playerClass.levels;
				ArrayList<Integer> availables = new ArrayList<Integer>();
				for (int i=0; i<levels.length; i++) {
					if (levels[i] > 0) {
						availables.add(i);
					}
				}
				
				if (availables.size() > 0) {
					levels[availables.get(RandomUtils.randInt(0, availables.size()-1))]--;
				}
				
				try {
					session.saveSession(true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			state.setLifeStateModified();
		}
	}
	
	/**
	 * For each unique Dna marked dropWhenDead, the first matching inventory item is dropped on the
	 * ground and the container refreshed immediately.
	 */
	public void verifyDroppable() {
		for (Dna dna : DnaMap.getUniques()) {
			if (dna.dropWhenDead) {
				EntityData droppable = state.findItemByDnaId(dna.id);
				if (droppable != null) {
					this.drop(droppable, true);
					updateContainer(true);
				}
			}
		}
	}
	
	/**
	 * Hits every active entity within the square range around damagePos except self, the
	 * modifier's own record, gods and secured entities. Damage falls off with Euclidean distance
	 * as 1 - min(d/range, 0.9): range 10 at distance 4 gives 0.6, and anything at 9 or farther
	 * gets 0.1.
	 */
	public void causeRangedDamage(Vector2 damagePos, EntityData modifier, Dna modifierDna, float range, byte explosionType, float factor) {
		QuadTreeQueryResult result = world.getEntitiesInRange(damagePos.x, damagePos.y, range);
		for (int i=0; i<result.count; i++) {
			QuadTreeNode node = result.items[i];
			for (int j=0; j<node.items.size(); j++) {
				Entity target = node.items.get(j);
				if (!target.isActive() || target == this || target.state == modifier || target.isGod()) {
					continue;
				}
				if (!target.inRange(damagePos.x, damagePos.y, range)) {
					continue;
				}
				if (target == this) {
					continue;
				}
				
				if (target.dna.security != 0) {
					continue;
				}

				// Temperature is set before the group check, so targets that cannot be hurt by
				// this explosion still start burning for 2.5 seconds.
				if (explosionType != 0) {
					target.state.temperature = explosionType;
					target.burningTimer = 2.5f;
				}
				
				// Non-player sources also need their own group to be in the target's attackedBy,
				// not only the modifier's group.
				if (!Group.match(target.dna.attackedBy, modifierDna.group) || (session == null && !Group.match(target.dna.attackedBy, this.dna.group))) {
					continue;
				}
				
				float falloff = (1f - Math.min(damagePos.dst(target.pos) / range , 0.9f));
				causeDamageOn(modifier, target, factor * falloff, false);
				// A type-2 explosion that kills a target with a burntDna morphs it with health
				// restored.
				if (explosionType == 2 && target.state.health <= 0 && target.dna.burntDna > 0) {
					target.morph(DnaMap.get(target.dna.burntDna), true);
				}
			}
		}
	}
	
	/**
	 * Pipeline: base attack from combatUtils times factor, scaled by the target's damage modifiers
	 * and halved on matching specialty, then reduced by defense with a floor of 1. For example,
	 * attack 20 against defense 25 still deals 1. Immune targets and protected decorations are
	 * skipped before any equipment wear happens.
	 */
	public void causeDamageOn(EntityData modifier, Entity target, float factor, boolean useDistanceFromTarget) {

		if (target.immunityTimer > 0f) {
			return;
		}
		
		if (!target.dna.modifiable && target.state.clanId == -2 && !target.isInModifiableTerrain) {
			return;
		}
		
		Dna modifierDna = DnaMap.get(modifier.dnaId);

		float attackPoints;
		
		if (useDistanceFromTarget) {
			attackPoints = world.combatUtils.calcultateDamageOnTarget(this.state, dna, modifierDna, modifier.quality, target.state) * factor;
		} else {
			attackPoints = world.combatUtils.calcultateDamage(modifierDna, modifier.quality) * factor;
		}

		// A zero or negative base attack leaves the target untouched: no health loss,
		// vulnerability or triggers.
		if (attackPoints <= 0f) {
			return;
		}
		
		for (int i=0; i<target.dna.damageModifiers.length; i++) {
			DamageModifier reductor = target.dna.damageModifiers[i];
			if (Group.hasGroup(reductor.group, modifierDna.group)) {
				// A modifier with percent 50 whose group matches halves the attack; several
				// matching modifiers multiply together.
				attackPoints *= (reductor.percent/100f);
			}
		}
		
		float defensePoints = target.state.defense;
		
		if (SpecialtyType.match(modifierDna.specialty, target.dna.specialty)) {
			attackPoints = attackPoints * 0.5f;
		}
		
		if (target.equippedDefense != null && target.equippedDefense.size > 0) {
			// One random defense item loses qualityCost per hit, e.g. quality 0.05 with cost 0.1
			// falls to 0. At zero, a breakIntoDna turns it into that Dna with quality 1 and the
			// refreshed energy.
			int randomItemIndexToDropQuality = MathUtils.random(target.equippedDefense.size-1);

			for (int i=0, n = target.equippedDefense.size; i<n; i++) {
				EquippedItem defenseEquip = target.equippedDefense.items[i];
				if (defenseEquip.entityState.quality <= 0f) continue;
				
				// Item defense scales with quality and is rounded up, e.g. defense 7 at quality
				// 0.5 gives 4.
				defenseEquip.entityState.defense = (short)MathUtils.ceilPositive(defenseEquip.dna.defense * defenseEquip.entityState.quality);
				
				if (SpecialtyType.match(defenseEquip.dna.specialty, target.dna.specialty)) {
					defensePoints += (defenseEquip.entityState.defense * 0.5f);
				}
				
				if (i == randomItemIndexToDropQuality) {
					defenseEquip.entityState.quality -= defenseEquip.dna.qualityCost;
					if (defenseEquip.entityState.quality < 0f) {
						defenseEquip.entityState.quality = 0f;
						if (defenseEquip.dna.breakIntoDna > 0) {
							defenseEquip.entityState.dnaId = defenseEquip.dna.breakIntoDna;
							defenseEquip.entityState.quality = 1f;
							defenseEquip.entityState.energy = DnaMap.get(defenseEquip.dna.breakIntoDna).energy;
							target.updateContainer(true);
						}
					}
					defenseEquip.entityState.setCreationStateModified();
					defenseEquip.entityState.setEquipStateModified();
					
					if (target.session != null) {
						defenseEquip.itemState.quality = defenseEquip.entityState.quality;
						target.session.send((byte) 34, defenseEquip.itemState);
					}
				}
			}
		}
		
		if (target.session != null) {
			defensePoints += target.session.getState().playerClass.damageAbsortionBonus();
		}
		if (session != null) {
			attackPoints += session.getState().playerClass.calculateDamageBonus(modifierDna);
		}
		
		// Class bonuses apply only where a session exists: absorption for a player target and a
		// damage bonus for a player attacker.
		float finalDamage = attackPoints - defensePoints;
		if (finalDamage < 1) {
			finalDamage = 1;
		}
		
		target.state.health -= finalDamage;
		
		if (Log.verbose && session != null) {
			Log.v(this+" causeDamageOn "+target+" with "+DnaMap.get(modifier.dnaId) + " atk="+attackPoints+" def="+defensePoints+" = "+finalDamage);
		}
		
		detectVulnerability(target);
		
		// Health is clamped to 0 for a kill; otherwise the damage is recorded, with lastAttacker
		// and totalDamageTaken updated only for targets that survive.
		if (target.state.health <= 0) {
			
			target.state.health = 0;
			onKilledTarget(target);
			
		} else {
			
			S.quests.trigger(world, ObjectiveTriggerType.CauseDamage, this, null, target, (int)finalDamage);
			
			target.state.setLifeStateModified();
			target.lastAttacker = this;
			target.totalDamageTaken += finalDamage;
		}
	}


	/**
	 * Adds the xp and recomputes the level; on a change it sends the level-up reaction,
	 * notification and analytics or the level-down analytics, and refreshes the user metadata.
	 */
	public void addXpPoints(Session sessionToCollectPoints , int xpPoints)
	{
		byte previousLevel = LevelUtils.level(state.xp);
		byte newLevel = LevelUtils.level(state.xp);
		boolean shouldIncreaseXpPoints = true;
		if ( newLevel == 3 && newLevel > previousLevel && session.user.role == SocialEnums.UserRole.None)
			shouldIncreaseXpPoints = false;
		
		if ( shouldIncreaseXpPoints )
		{	
			state.xp += xpPoints;
			newLevel = LevelUtils.level(state.xp);
			state.setLifeStateModified();
			
			if (newLevel > previousLevel) {
				sessionToCollectPoints.player.react(Reaction.LevelUp);
				sessionToCollectPoints.sendNotification("LevelUp", ""+(int) newLevel);
				sessionToCollectPoints.send((byte) 42, new AnalyticsEvent("GP.LevelUp", "level", Byte.valueOf(newLevel)));
				sessionToCollectPoints.updateUserMetaData();
			} else if (newLevel < previousLevel) {
				sessionToCollectPoints.send((byte) 42, new AnalyticsEvent("GP.LevelDown", "level", Byte.valueOf(newLevel)));
				sessionToCollectPoints.updateUserMetaData();
			}
		}
	} 
			
		
	/**
	 * Reports the kill, awards xp to the killer's session or, for a linked entity, to the session
	 * of the entity it follows, and may drop a game-credit item at the target's position.
	 */
	private void onKilledTarget(Entity target) {
		
		if (Log.verbose) {
			Log.v(this+" killed "+target);
		}
		
		trigger(ObjectiveTriggerType.Kill, target.dna, target, 1);
		
		Session sessionToCollectPoints = null;
		if (this.session != null) {
			sessionToCollectPoints = this.session;
		} else if (link != null && link.following.session != null) {
			sessionToCollectPoints = link.following.session;
		}
		
		if(sessionToCollectPoints != null) {
			
			int collectableXp = target.getCollectableXp();
			
			// Player kills add LevelUtils.combatXpRewardOrPenalty from both xp values to the base
			// reward.
			if(target.session != null) {
				int xpRewardOrPenalty = LevelUtils.combatXpRewardOrPenalty(state.xp , target.state.xp);
				collectableXp += xpRewardOrPenalty;
			}
			
			boolean isTargetAnEnemy;
			
			// Non-players count as enemies by a group match, players when their clan differs;
			// kills of non-enemies give no xp and no kill stat.
			if(target.session == null) {
				isTargetAnEnemy = Group.match(target.dna.group, 8194L);
			}
			else
			{
				if(target.state.clanId != this.state.clanId)
					isTargetAnEnemy = true;
				else
					isTargetAnEnemy = false;
			}
			
			if(isTargetAnEnemy)
			{
				sessionToCollectPoints.getState().stats.kill++;
				sessionToCollectPoints.getState().stats.setModified();
			}
			else
			{
				collectableXp = 0;
			}
			
			if (collectableXp != 0){
				sessionToCollectPoints.player.addXpPoints(sessionToCollectPoints , collectableXp);
			}
			
		}
	
		long collectableCredits = target.getCollectableCredits();
		
		Dna gameCreditDna = DnaMap.getGameCreditDna();
		
		// Credits drop with chance abundance% of the credit Dna. The value is stored in the item's
		// xp, and creatorId limits collection to the killer when the killer is a player.
		if (collectableCredits > 0 && gameCreditDna != null && MathUtils.random(0, 100) <= gameCreditDna.abundance) {
			EntityData gameCreditEntityState = world.createItem(this, DnaMap.getGameCreditDna());
			gameCreditEntityState.creatorId = this.session == null ? 0L : this.state.id;
			gameCreditEntityState.xp = (int)collectableCredits;
			world.drop(gameCreditEntityState, target.pos.x, target.pos.y, 0f);
		}
	}
	
	/**
	 * Credits times quality, rounded up plus one, gives an inclusive random bound: credits 10 at
	 * quality 0.45 give 4.5, then 6, so the result is 0 to 6.
	 */
	public long getCollectableCredits() {
		float collectableCredits = dna.credits * state.quality;
		if (collectableCredits <= 0f) return 0L; 
		int value = (int) Math.ceil(collectableCredits) + 1;
		return MathUtils.random(0, value);
	}
	
	/**
	 * Xp is truncated but at least 1 when the Dna grants any, e.g. 7 xp at quality 0.1 gives 0.7,
	 * raised to 1.
	 */
	public int getCollectableXp() {
		int collectableXp;
		if (dna.xpPoints <= 0) {
			collectableXp = 0;
		} else {
			collectableXp = (int) (dna.xpPoints * state.quality);
			if (collectableXp < 1) {
				collectableXp = 1;
			}
		}
		return collectableXp;
	}
	
	/**
	 * Requires a session, since it sends the respawn reaction. It cures via curedDna with health
	 * restored or plays a spawn reaction, grants 20 seconds of immunity and moves to the closest
	 * respawn point.
	 */
	public void respawnPlayer() {
		
		if (dna.curedDna > 0) {
			morph(DnaMap.get(dna.curedDna), true);
			updateContainer(true);
		} else {
			react(Reaction.Spawn);
		}
		immunize(20);
		Vector2 respawnPos = world.findClosestRespawnPoint(this);
		teleport(respawnPos.x, respawnPos.y);
		session.send((byte) 19, new Reaction(id, Reaction.Respawn));
		trigger(ObjectiveTriggerType.Respawn, dna);
		ressurrectTimer = 0f;
		if (Log.verbose) {
			Log.v(this+" respawning at "+respawnPos);
		}
	}

	/**
	 * Has no effect while a life-state timer runs, because update uses state.timer for both
	 * immunity and that timer.
	 */
	public void immunize(int seconds) {
		if (state.timer <= 0) {
			immunityTimer = seconds;
		}
	}
	
	/**
	 * Non-player loot drop. The whole drop happens with chance chanceOfDropping percent. Each item
	 * then drops when a roll in [0,100) times its quality is at most its abundance, e.g. abundance
	 * 40 at quality 0.5 passes for rolls up to 80. The inventory is emptied afterwards, including
	 * items that did not drop.
	 */
	private void dropAll(float chanceOfDropping) {
		
		
		if (this.session != null) {
			Log.e(this+" drop all called!");
			return;
		}
		
		if (MathUtils.random(100) > chanceOfDropping) {
			return;
		}
		
		for (EntityData item : state.listChildren()) {
			if (item.dnaId <= 0) {
				Log.report("error: Entity.dropAll() item.dnaId = "+(int) item.dnaId+", entity.dna = "+dna+", id = "+id);
				continue;
			}
			Dna itemDna = DnaMap.get(item.dnaId);
			
			if (item.equippedAt == 1) {
				continue;
			}
			
			if (MathUtils.random(100f) * item.quality <= itemDna.abundance) {
				drop(item, false);
			}
		}
		state.clearChildren();
	}
	
	/**
	 * Shuffles the inventory and drops the first item, other than the slot-1 backpack, whose roll
	 * times quality is within 100.
	 */
	private void dropItemWhenDead() {
		EntityData itemToDrop = null;
		List<EntityData> listChildren = state.listChildren();
		Collections.shuffle(listChildren);
		for (EntityData item: listChildren) {
			
			if (item.equippedAt == 1) {
				continue;
			}
			
			if (MathUtils.random(100.0f) * item.quality <= 100.0f)
			{
				itemToDrop = item;
				break;
			}
		}
		if (itemToDrop != null) {
			this.drop(itemToDrop, true);
		}
	}

	/**
	 * Removes the first matching item found anywhere in the entity's items, refreshes the
	 * container at once and returns true; returns false when none is found.
	 */
	private boolean consumeItemOnBackpack(Dna item) {
		boolean consumed = true;
		if (this.state != null) {
			EntityData data = this.state.findItemByDnaId(item.id);
			if (data != null) {
				this.state.removeChild(data.id);
				this.updateContainer(true);
				return consumed;
			}
		}
		return false;
	}
	/**
	 * Spawns children from pairs laid out as [amount, dnaId, amount, dnaId, ...] within the split
	 * range, bypassing location checks. In random mode only one pair is used, and each unit
	 * appears with chance split.random percent.
	 */
	public void split() {
		if (dna.split == null || state.isMarker()) return;
		
		short[] amountsAndDnas = dna.split.amountsAndDnas;
		float range = dna.split.range;
		boolean random = dna.split.random > 0;
		int start = 0;
		
		if (random) {
			//we pick a random dna to be split
			start = MathUtils.random((amountsAndDnas.length-2)/2) * 2;
		}
		
		for (int i=start; i<amountsAndDnas.length; i++) {
			if (i % 2 == 0) continue; //we skip the amounts, and pick only dnas
			int amount = amountsAndDnas[i-1];
			int dnaId = amountsAndDnas[i];
			Dna spawnDna = DnaMap.get(dnaId);
			
			Log.i("[SPLIT] "+dna+" "+spawnDna+" amount "+amount);
			
			while (amount > 0) {
				amount--;
				if (random && MathUtils.random(100) > dna.split.random) {
					continue;
				}
				spawn(spawnDna, range, true, 0);
			}
			
			if (random) {
				//at this point we have already picked one type of dna, so we exit
				break;
			}
		}
	}
	
	/**
	 * Picks a point inside a square of half-size range around the entity, clamped to [1,
	 * world.size - 1]. For example, x 0.4 becomes 1. It returns null when the limit check or the
	 * location check fails.
	 */
	public Entity spawn(Dna dnaToSpawn, float range, boolean force, int limitPerRange) {
		Entity entity = null;
		
		float x , y;
		if (range == 0f) {
			x = pos.x;
			y = pos.y;
		} else {
			x = pos.x + MathUtils.random(-range, range);
			y = pos.y + MathUtils.random(-range, range);
			if (x < 1f) {
				x = 1f;
			} else if (x >= world.size) {
				x = world.size-1;
			}
			if (y < 1f) {
				y = 1f;
			} else if (y >= world.size) {
				y = world.size-1;
			}
		}
		
		// The spawn is refused only when the existing count is above limitPerRange, so one more is
		// allowed when the count equals the limit.
		if (limitPerRange > 0 && range > 0) {
			int count = world.getEntityCountOfDnaInRange(x, y, range, dnaToSpawn);
			if (count > limitPerRange) {
				return entity;
			}
		}
		
		if (force || spawnAllowed(dnaToSpawn, x, y)) {
			entity = spawn(dnaToSpawn, x, y);
		}
		
		return entity;
	}
	
	/**
	 * Needs a valid terrain location, allowed mobility for this creator, and a spot outside safe
	 * areas.
	 */
	public boolean spawnAllowed(Dna dnaToSpawn, float x, float y) {
		return world.terrain.isValidLocation(dnaToSpawn, x, y, 0, false) && world.isMobilityAllowed(dnaToSpawn, state.id, x, y) && !world.terrain.isSafeArea(x, y);
	}
	
	public Entity spawn(Dna dnaToSpawn, float x, float y) {
		// Fixed-rotation Dnas spawn at 0 degrees, others at a random angle; game-credit items take
		// their value from dna.credits.
		Entity spawned = world.spawn(this, dnaToSpawn, x, y, dnaToSpawn.fixedRotation ? 0f : MathUtils.random(360), EntityState.FLAG_NONE);
		if (DnaFlagType.hasFlag(spawned.dna, DnaFlagType.GameCredit)) {
			spawned.state.xp = (int)spawned.dna.credits;
		}
		return spawned;
	}
	
	/**
	 * densityChanged is read before the Dna is replaced. The position is synced so state.morph
	 * sees the current spot, and onDnaChanged then reloads the Dna from state.dnaId. The quad tree
	 * is only updated when collision density changes.
	 */
	public void morph(Dna newDna, boolean restoreHealth) {
		boolean densityChanged = dna.density != newDna.density;
		state.setPositionState(pos.x, pos.y);
		state.morph(dna, newDna, restoreHealth);
		onDnaChanged();
		react(Reaction.Spawn);
		if (densityChanged) {
			world.updateQuadTree(this);
		}
		
		// A restored wave entity becomes an ordinary non-player.
		if (restoreHealth && state.entityType == EntityType.Wave) {
			state.entityType = EntityType.NonPlayer;
		}
		
		// Only the follower side unlinks itself on morph.
		if (link != null && link.follower == this) {
			unlink();
		}
		
		if (DnaFlagType.hasFlag(dna, DnaFlagType.ChasePlayer)) {
			tasks.intelligenceTask().waveTarget = world.findNearestPlayer(pos.x, pos.y);
		}
		
		if (world.isControlPoint(dna)) {
			world.addActiveControlPoint(this);
		}
		
		// Recomputes the rotated bounds for the new Dna's dimensions.
		rotate(state.rotation);
	}
	
	/**
	 * Game-credit items with a creatorId are only visible to that creator; everything else depends
	 * on range alone.
	 */
	public boolean inRangeAndVisible(Entity e, float range) {
		//flagged entities with a creator are only visible to that creator
		boolean ok = true;
		if ((e.dna.flags & DnaFlagType.GameCredit) == DnaFlagType.GameCredit && e.state.creatorId != 0) {
			if (e.state.creatorId != state.id) {
				ok = false;
			}
		}
		
		if (!ok) {
			return false;
		}
		
		return inRange(e, range);
	}
	
	/**
	 * Per-axis test widened by the other entity's bounds, e.g. boundsX 2 and range 5 accept a
	 * horizontal gap up to 7.
	 */
	public boolean inRange(Entity e, float range) {
		float dx = Math.abs(pos.x - e.pos.x);
		float dy = Math.abs(pos.y - e.pos.y);
		return dx <= e.dna.boundsX+range && dy <= e.dna.boundsZ+range;
	}

	/**
	 * Square test: both axis gaps must be within range, so corners up to range times the square
	 * root of 2 away count.
	 */
	public boolean inRange(float x, float y, float range) {
		float dx = Math.abs(pos.x - x);
		float dy = Math.abs(pos.y - y);
		return dx <= range && dy <= range;
	}
	
	public boolean inRadius(float x, float y, float radius) {
		float dx = pos.x - x;
		float dy = pos.y - y;
		return (dx*dx + dy*dy) <= radius * radius;
	}
	
	/**
	 * Overlap of two footprints centered on the point and on this entity: each axis gap must be
	 * within half their summed sizes.
	 */
	public boolean inBounds(float x, float y, float boundsX, float boundsZ) {
		float dx = Math.abs(pos.x - x);
		float dy = Math.abs(pos.y - y);
		return dx <= (dna.boundsX+boundsX)/2f && dy <= (dna.boundsZ+boundsZ)/2f;
	}
	
	public boolean inActionRange(Entity entity, float range) {
		float dx = Math.abs(pos.x - entity.pos.x);
		float dy = Math.abs(pos.y - entity.pos.y);
		return dx <= entity.boundRadius + range && dy <= entity.boundRadius + range;
	}
	
	/**
	 * Manhattan distance, unlike dst(x, y) below, which is Euclidean.
	 */
	public float dst(Entity e) {
		float dx = Math.abs(pos.x - e.pos.x);
		float dy = Math.abs(pos.y - e.pos.y);
		return dx + dy;
	}
	
	public float dst(float x, float y) {
		return Vector2.dst(pos.x, pos.y, x, y);
	}
	
	/**
	 * Each call advances state.evolveMinute, which the interval checks below use as their counter.
	 * Markers are skipped entirely.
	 */
	public void evolve() {
		
		if (state.isMarker()) {
			return;
		}
		
		state.evolveMinute++;
		
		boolean modifiableArea = world.isModifiableArea(pos.x, pos.y);
		
		boolean canExpire = this.canExpire && !state.isMarker() && (dna.modifiable || state.entityType == EntityType.Wave || modifiableArea || state.clanId != -2);
		
		if (canExpire) {
			// expire() returns 1 after changing state.dnaId, so onDnaChanged must follow; it
			// returns 2 when the entity should go, which removes non-players only.
			byte expireState = expire(dna, world);
			if (expireState == 1) {
				onDnaChanged();
				react(Reaction.Spawn);
			}
			else if (expireState == 2 && this.session == null) {
				setActive(false);
				return;
			}
		}
		
		if (containerState != null) {
			updateContainer(false);
		}
		
		// Spawns fire when evolveMinute is a multiple of the interval, e.g. 5, 10, 15 for interval
		// 5, and only while the child's world expiration factor is at most 1.
		if (dna.spawn != null && state.evolveMinute % dna.spawn.interval == 0) {
			if (dna.spawn.dnas.length > 0) {
				int dnaId = dna.spawn.dnas[MathUtils.random(dna.spawn.dnas.length-1)];
				Dna childDna = DnaMap.get(dnaId);
				float expirationFactor = world.getExpirationFactor(childDna);
				if (expirationFactor <= 1f) {
					spawn(childDna, dna.spawn.range, false, 0);
				}
			} else {
				Log.e(this+" (Evolve) Spawn has 0 Dnas");
			}
		}
		
		if (dna.generate != null && state.evolveMinute % dna.generate.interval == 0) {
			int dnaId = dna.generate.dnas[MathUtils.random(dna.generate.dnas.length-1)];
			Dna childDna = DnaMap.get(dnaId);
			generate(childDna, dna.generate.always);
		}
		
		if (modifiableArea && dna.morph != null) {
			boolean canMorphNow;
			// A delay multiple triggers a morph; otherwise the hour window decides. For start 8
			// and end 18, hours 8 to 17 qualify. For start 22 and end 6 the window wraps, so hours
			// 22 to 23 and 0 to 5 qualify.
			if (dna.morph.delay > 0 && state.evolveMinute % dna.morph.delay == 0) {
				canMorphNow = true;
			} else {
				int hourOfTheDay = world.worldTime.hourOfTheDay();
				if (dna.morph.startHour <= dna.morph.endHour) {
					if (hourOfTheDay >= dna.morph.startHour && hourOfTheDay < dna.morph.endHour) {
						canMorphNow = true;
					} else {
						canMorphNow = false;
					}
				} else {
					if (hourOfTheDay < dna.morph.startHour && hourOfTheDay >= dna.morph.endHour) {
						canMorphNow = false;
					} else {
						canMorphNow = true;
					}
				}
			}
			if (canMorphNow) {
				int dnaId = dna.morph.dnas[MathUtils.random(dna.morph.dnas.length-1)];
				Dna newDna = DnaMap.get(dnaId);
				// The chosen Dna must fit at the current position, otherwise this tick's morph is
				// skipped.
				if (world.terrain.isValidLocation(newDna, pos.x, pos.y, 0, true)) {
					morph(newDna, false);
				}
			}
		}
		
		if (dna.healRange > 0) {
			healInRange();
		}
	}
	
	/**
	 * Caches the control point covering this entity. While none is cached, a lookup runs at most
	 * once per 10 seconds of update time. A cached one is dropped as soon as it is inactive or no
	 * longer a control point.
	 */
	public boolean isInActiveControlPoint() {
		boolean result = false;
		if (controlPoint == null && controlPointCheckInterval > 10) {
			controlPointCheckInterval = 0f;
			controlPoint = world.getControlPointInRange(this);
		}
		if (controlPoint != null) {
			if (controlPoint.isActive() && world.isControlPoint(controlPoint.dna)) {
				result = true;
			}
			if (!result) {
				controlPoint = null;
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 when nothing changed, 1 when state was morphed, and 2 when the entity should be
	 * removed. The cost per call is energyCost times the world factor, e.g. 2 times 1.5 drains 3,
	 * so 10 energy lasts four calls. Active control points can preserve the entity.
	 */
	private byte expire(Dna dna, World world) {
		if (dna.energyCost > 0) {
			float energyCost = dna.energyCost * world.getExpirationFactor(dna);
			boolean inActiveControlPoint = isInActiveControlPoint();
			if (state.energy > 0 && energyCost > 0 && (!inActiveControlPoint || dna.controlPointPreserve == false)) {
				state.energy -= energyCost;
				state.setLifeStateModified();
			}
			if (state.energy <= 0) {
				state.energy = 0;
				if (dna.expiredDna > 0) {
					state.morph(dna, DnaMap.get(dna.expiredDna), true);
					if (!ActionType.match(dna.actions, ActionType.View)) {
						state.clearChildren();
					}
					return 1;
				} else if (inActiveControlPoint && dna.controlPointPreserve) {
					return 0;
				} else if (dna.expiredDna == -1 || state.clanId == -1) {
					return 2;
				} else {
					// Other entities then lose healthCost per call until they die into deadDna or
					// are removed.
					state.health -= dna.healthCost;
					state.setLifeStateModified();
					if (state.health <= 0) {
						state.health = 0;
						if (dna.deadDna > 0) {
							state.morph(dna, DnaMap.get(dna.deadDna), true);
							return 1;
						} else {
							return 2;
						}
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Uses the shared world.reusableQueryResult, which canReach also fills, so the result must be
	 * consumed before any other query.
	 */
	private void healInRange() {
		
		world.reusableQueryResult.clear();
		world.quadTree.query(pos.x, pos.y, dna.healRange, world.reusableQueryResult);
		
		for (int quadIndex=0; quadIndex<world.reusableQueryResult.count; quadIndex++) {
			QuadTreeNode quad = world.reusableQueryResult.items[quadIndex];
			
			int entitiesCount = quad.items.size();
			
			for (int i=0; i<entitiesCount; i++) {
				Entity target = quad.items.get(i);

				if (target == this) {
					continue;
				}
				
				if (target.isActive() && inRange(target, dna.healRange)) {
					// Healing applies when the target's healedBy mask shares a bit with this
					// group. Health and energy are clamped to their maximums, e.g. 95 + 10 of 100
					// gives 100.
					if ((target.dna.healedBy & dna.group) > 0) {
						target.state.health += dna.healthHeal;
						target.state.energy += dna.energyHeal;
						if (target.state.health >= target.maxHealth()) {
							target.state.health = target.maxHealth();
						}
						if (target.state.energy >= target.maxEnergy()) {
							target.state.energy = target.maxEnergy();
						}
						target.state.setLifeStateModified();
						target.react(Reaction.Heal);
					}
				}
			}
		}
	}
		
	
	/**
	 * Adds an item when an abundance roll passes or force is set, the weight fits, and the world
	 * Dna counter allows it; it returns null otherwise. When the container has not been built yet,
	 * the current weight is computed first.
	 */
	private EntityData generate(Dna itemDna, boolean force) {
		EntityData item = null;
		if (containerState == null) {
			world.inventory.calculateWeight(this);
		}
		if ((force || MathUtils.random(100) < itemDna.abundance) && canSupportWeight(itemDna, 1)) {
			DnaCounter dnaCounter = world.getDnaCounter(itemDna);
			if (dnaCounter == null || dnaCounter.normal >= dnaCounter.lastCount + 1) {
				item = world.createItem(this, itemDna);
				state.addChild(item);
				updateContainer(false);
			}
		}
		return item;
	}
	
	/**
	 * false only sets a flag so update or fastForwardUpdate refreshes once later; true refreshes
	 * now and clears the flag.
	 */
	public void updateContainer(boolean immediately) {
		if (immediately) {
			world.inventory.update(this);
			requestUpdateContainer = false;
		} else {
			requestUpdateContainer = true;
		}
	}
	
	/**
	 * Uses the backpack's limit when one is equipped. Weight 18 plus two items of 3 is 24, which
	 * does not fit a limit of 20.
	 */
	public boolean canSupportWeight(Dna itemDna, int amount) {
		boolean fits = true;
		if (backpack != null) {
			if (state.weight + (itemDna.weight * amount) > DnaMap.get(backpack.dnaId).maxWeight) {
				fits = false;
			}
		} else {
			if (state.weight + (itemDna.weight * amount) > dna.maxWeight) {
				fits = false;
			}
		}
		return fits;
	}
	
	/**
	 * Builds the starting inventory: each entry runs amount times, choosing a random Dna, and is
	 * kept on an abundance roll unless always is set. Unless the entity is a Dispenser, hand items
	 * fill the right hand and then the left; other equipment goes to the slot given by its
	 * EquipType. Returns whether anything was added.
	 */
	public boolean createWithItems() {
		boolean updateContainer = false;
		
		for (int c=0; c<dna.createWith.length; c++) {
			CreateWith createWith = dna.createWith[c];
			
			int amount = createWith.amount;
			while (amount > 0) {
				amount--;
				int dnaId = createWith.dnas[MathUtils.random(createWith.dnas.length-1)];
				Dna itemDna = DnaMap.get(dnaId);
				if (!createWith.always && MathUtils.random(100) >= itemDna.abundance) {
					continue;
				}
				
				EntityData item = world.createItem(this, itemDna);
				state.addChild(item);

				if (itemDna.equip != EquipType.None && dna.container != ContainerType.Dispenser) {
					if (itemDna.equip == EquipType.Hand) {
						if (equipRightHand == null) {
							equipAtSlot(item, (byte) 5);
							equipRightHand = item;
						} else if (equipLeftHand == null) {
							equipAtSlot(item, (byte) 6);
							equipLeftHand = item;
						}
					} else {
						equipAtSlot(item, itemDna.equip);
					}
				}
				updateContainer = true;
			}
		}
		if (updateContainer) {
			updateContainer(false);
		}
		return updateContainer;
	}

	/**
	 * Returns the item occupying the slot and clears the matching hand reference. The item's own
	 * equippedAt stays as it is for the caller to change.
	 */
	public EntityData makeRoomForEquip(EntityData equipment, byte equipSlot) {
		for (EntityData data: state.listChildren()) {
			if (data.equippedAt == equipSlot) {
				if (data.equippedAt == 5)
					equipRightHand = null;
				else if (data.equippedAt == 6)
					equipLeftHand = null;
				return data;
			}
		}
		return null;
	}

	/**
	 * Slot 1 is the backpack slot and also sets the backpack reference.
	 */
	public void equipAtSlot(EntityData equipment, byte equipSlot) {
		equipment.equippedAt = equipSlot;
		if (equipSlot == 1) {
			backpack = equipment;
		}
	}
	
	/**
	 * Order of attempts: refuse the backpack itself, pack a Pack-able item that fits into the
	 * backpack, then hold a hand item in the left hand before the right. DeniedOverweight is also
	 * the result when both hands are full or the item cannot be packed.
	 */
	public PackHoldOrDropResult packOrHold(EntityData item) {
		PackHoldOrDropResult result;
		if (item.equippedAt == 1) {
			result = PackHoldOrDropResult.DeniedBackpack;
		} else {
			Dna itemDna = DnaMap.get(item.dnaId);
			if (backpack != null && ActionType.match(itemDna.actions, ActionType.Pack) && canSupportWeight(itemDna, 1)) {
				state.removeChild(item.id);
				backpack.addChild(item);
				item.equippedAt = 0;
				result = PackHoldOrDropResult.Pack;
			} else {
				if (itemDna.equip == EquipType.Hand && item.equippedAt != 6 && item.equippedAt != 5 && item.equippedAt != 1) {
					if (equipLeftHand == null) {
						equipLeftHand = item;
						item.equippedAt = 6;
						return PackHoldOrDropResult.Hold;
					} else if (equipRightHand == null) {
						equipRightHand = item;
						item.equippedAt = 5;
						return PackHoldOrDropResult.Hold;
					}
				}
				result = PackHoldOrDropResult.DeniedOverweight;
			}
		}
		return result;
	}

	/**
	 * Falls back to dropping when the item is packable, equippable or the entity stands in a
	 * modifiable area; otherwise returns DeniedLocation.
	 */
	public PackHoldOrDropResult packHoldOrDrop(EntityData item) {
		PackHoldOrDropResult result = packOrHold(item);
		if (result == PackHoldOrDropResult.DeniedOverweight) {
			Dna itemDna = DnaMap.get(item.dnaId);
			if (ActionType.match(itemDna.actions, ActionType.Pack) || itemDna.equip != EquipType.None || world.isModifiableArea(pos.x, pos.y)) {
				drop(item, true);
				result = PackHoldOrDropResult.Drop;
			} else {
				result = PackHoldOrDropResult.DeniedLocation;
			}
		}
		return result;
	}
	
	
	/**
	 * Backpacks are refused with a logged stack trace and null is returned. Other items optionally
	 * leave the inventory and are placed at the entity's position with their own rotation.
	 */
	public Entity drop(EntityData item, boolean removeFromItems) {
		Entity dropped;
		Dna dna = DnaMap.get(item.dnaId);
		if (dna.equip == EquipType.Backpack) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			new Exception().printStackTrace(pw);
			Log.report("#### Tried to drop backpack: "+sw.toString());
			dropped = null;
		} else {
			if (removeFromItems) {
				state.removeChild(item.id);
			}
			dropped = world.drop(item, this.pos.x, this.pos.y, item.rotation);
		}
		return dropped;
	}
	
	/**
	 * Searches the built container snapshot, not the live children, so it returns null until a
	 * container exists.
	 */
	public ItemState findItemByDna(short dnaId) {
		if (containerState != null) {
			for (int i=0; i<containerState.size; i++) {
				if (containerState.items[i].dnaId == dnaId) {
					return containerState.items[i];
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns true at once for self, for non-player actors and for admin users. When either side
	 * is immune the answer is no. Player targets need an active session, no god mode and a combat
	 * mode that allows it. A linked non-player may only be changed by the player it is linked to.
	 * Protected decorations block everyone else.
	 */
	public boolean canModify(Entity target) {
		
		boolean allowed = true;
		
		if (target == this || session == null || (session.user != null && session.user.role == SocialEnums.UserRole.Admin)) {
			return allowed;
		}
		
		if (immunityTimer > 0f) {
			allowed = false;
		} else if (target.immunityTimer > 0) {
			if (Log.verbose) {
				Log.v(this+" cannot modify "+target+": immunityTimer="+target.immunityTimer);
			}
			allowed = false;
		} else {
			if (target.session != null) {
				
				if (!target.session.isActive()) {
					if (Log.verbose) {
						Log.v(this+" cannot modify "+target+": inactive session");
					}
					return false;
				} else if (target.isGod()) {
					if (Log.verbose) {
						Log.v(this+" cannot modify "+target+": god mode ON");
					}
					return false;
				}
				
				byte combatModeAtActorLocation = world.getCombatModeAt(pos.x, pos.y);
				byte combatModeAtTargetLocation = world.getCombatModeAt(target.pos.x, target.pos.y);
				
				byte combatMode;
				
				// Mode resolution: equal modes stand; a Disabled side wins; otherwise a PvE side
				// makes it PvE; any other mismatch counts as Disabled.
				if (combatModeAtActorLocation == combatModeAtTargetLocation) {
					combatMode = combatModeAtActorLocation;
				} else if (combatModeAtActorLocation == CombatType.Disabled || combatModeAtTargetLocation == CombatType.Disabled) {
					combatMode = CombatType.Disabled;
				} else if (combatModeAtActorLocation == CombatType.PvE || combatModeAtTargetLocation == CombatType.PvE) {
					combatMode = CombatType.PvE;
				} else {
					combatMode = CombatType.Disabled;
				}
				
				if (combatMode == CombatType.Disabled) {
					if (Log.verbose) {
						Log.v(this+" cannot modify "+target+": CombatType.Disabled");
					}
					return false;
				}
					
				else if (combatMode == CombatType.PvE && !target.state.isVulnerable()) {
					
					if (Log.verbose) {
						Log.v(this+" cannot modify "+target+": CombatType.PvE (not vulnerable)");
					}
					return false;
				}
			} else if (target.link != null) {
				if (state.linked == null || state.linked.id != target.state.id) {
					return false;
				}
			}
			
			if (!target.dna.modifiable && target.state.clanId == -2 && !world.isModifiableArea(target.pos.x, target.pos.y)) {
				
				if (Log.verbose) {
					Log.v(this+" cannot modify "+target+": it's a map decorator in a restricted area");
				}
				
				allowed = false;
			}
		}
		
		return allowed;
	}

	
	
	
	/**
	 * Non-players, self, gods and moderators pass. For players, security 2 needs clan access, 1
	 * needs ownership or no creator, and 0 is open; any other value is refused. Access also
	 * refills the target's energy; a refusal plays Locked and, for clan-owned targets, sends
	 * ClanRequired.
	 */
	public boolean access(Entity entity) {
		boolean allowed = true;
		if (session != null && entity != this && !isGod() && !isModerator()) {
			boolean hasAccess = false;
			if (entity.dna.security == 2 /*clan security */ ) {
				hasAccess = state.hasClanAccess(entity.state);
			} else if (entity.dna.security == 1 /*owner security*/) {
				if (entity.state.creatorId == 0 || state.id == entity.state.creatorId) {
					hasAccess = true;
				} else {
					hasAccess = false;
				}
			} else if (entity.dna.security == 0 /*free security*/) {
				return allowed;
			}
			
			if (hasAccess) {
				if (entity.state.energy < entity.maxEnergy()) {
					entity.state.energy = entity.maxEnergy();
					entity.state.setLifeStateModified();
				}
			} else {
				entity.react(Reaction.Locked);
				if (entity.state.clanId > 0) {
					deny(Denial.ClanRequired);
				}
			}
			
			allowed = hasAccess;
		}
		
		return allowed;
	}
	
	public boolean hasRequiredLevel(Dna targetDna) {
		return LevelUtils.level(state.xp) >= targetDna.requiredLevel;
	}
	
	public void react(byte reaction) {
		
		// die() stores reaction 21 or 23. Later reactions of the same tick are ignored, so the
		// death reaction is what the sessions send.
		if ((lastReaction == Reaction.Death || lastReaction == Reaction.Explode) && lastReactionModified == world.nanoTime) {
			return;
		}
		
		lastReaction = reaction;
		lastReactionModified = world.nanoTime;
	}

	/**
	 * Pending character change, consumed and cleared by the next update.
	 */
	private CharState requestCharStateChange;
	
	public void changeCharState(CharState newCharState) {
		// A copy is stored, so later changes to the caller's object do not reach the queued
		// request.
		requestCharStateChange = new CharState();
		requestCharStateChange.copyFrom(newCharState);
	}
	
	/**
	 * Moves the entity, re-indexes it and, for players, sends the rounded position and refreshes
	 * vision. A following entity drags its follower along; the follower's own call stops there
	 * because its link's follower is itself.
	 */
	public void teleport(float x, float y) {
		pos.set(x, y);
		state.setPositionState(x, y);
		world.updateQuadTree(this);
		if (session != null) {
			Move move = new Move();
			move.x = (short) Math.round(x);
			move.y = (short) Math.round(y);
			session.send((byte) 12, move);
			session.refreshVision();
		}
		
		if (link != null && link.follower != this) {
			link.follower.teleport(x, y);
		}
	}

	public void track(String event, Object... args) {
		if (session != null) {
			session.send((byte) 42, new AnalyticsEvent(event, args));
		}
	}
	
	public boolean trigger(ObjectiveTriggerType triggerType, Dna targetDna) {
		return trigger(triggerType, targetDna, 1);
	}
	/**
	 * Quest progress is reported for every entity; only a session can make the result true.
	 */
	public boolean trigger(ObjectiveTriggerType triggerType, Dna targetDna, int amount) {
		S.quests.trigger(world, triggerType, this, targetDna, null, amount);
		return session != null && session.trigger(triggerType, targetDna, amount);
	}
	public boolean trigger(ObjectiveTriggerType triggerType, Dna targetDna, Entity targetEntity, int amount) {
		S.quests.trigger(world, triggerType, this, targetDna, targetEntity, amount);
		return session != null && session.trigger(triggerType, targetDna, amount);
	}

	public boolean canAttack(Entity entity) {
		return (Group.match(entity.dna.attackedBy, dna.group) && entity.immunityTimer <= 0);
	}

	public short getMaxAllowedWeight() {
		return backpack != null ? DnaMap.get(backpack.dnaId).maxWeight : this.dna.maxWeight;
	}

	/**
	 * Marks the equip state modified only when the computed defense changes.
	 */
	public void updateDefense(float equippedDefense) {
		short newDefense = world.combatUtils.calcultateDefense(state, dna, equippedDefense);
		if (newDefense != state.defense) {
			state.defense = newDefense;
			state.setEquipStateModified();
		}
	}

	/**
	 * Dna maximum plus the player class bonus, narrowed back to short.
	 */
	public short maxHealth() {
		short health = dna.health;
		short plusHealth = (session != null ? session.getState().playerClass.maxHealthBonus() : 0);
		return (short) (health + plusHealth);
	}

	public short maxEnergy() {
		short energy = dna.energy;
		short plusEnergy = (session != null ? session.getState().playerClass.maxEnergyBonus() : 0);
		return (short) (energy + plusEnergy);
	}
	
	/**
	 * Drops any existing link first, then follows the record in state.linked, adding it to the
	 * world when it is not loaded. Both sides share one link with a distance of 1 to 3 and a
	 * diagonal offset with random signs, e.g. distance 2.4 gives (±2.4, ±2.4).
	 */
	public void updateLink() {
		unlink();
		if (state.linked != null) {
			link = new EntityLink();
			link.following = this;
			link.follower = world.getEntity(state.linked.id);
			if (link.follower == null) {
				link.follower = world.add(state.linked);
			}
			link.distance = 1f + MathUtils.random(2f);
			link.offset.set(MathUtils.randomBoolean() ? link.distance : -link.distance, MathUtils.randomBoolean() ? link.distance : -link.distance);
			link.follower.link = link;
			if (Log.verbose) {
				Log.v(this+" linked to "+link.follower);
			}
			updateContainer(false);
		}
	}
	
	public void unlink() {
		if (link != null) {
			if (Log.verbose) {
				Log.v(this+" unlinked "+link.follower+" -> "+link.following);
			}
			link.unlink();
			updateContainer(false);
		}
	}

	public boolean isModerator() {
		return this.state.entityType == EntityType.Admin || this.state.entityType == EntityType.Moderator;
	}

	public boolean isPlayerZombie() {
		return Group.hasGroup(this.dna.group, Group.PlayerZombie);
	}

	public boolean canReach(float toX, float toY) {
		return canReach(toX, toY, null, this.dna.viewRange);
	}
	
	public boolean canReach(Entity target, float actionRange) {
		if(target == this) return true;
		return canReach(target.pos.x, target.pos.y, target, dna.viewRange);
	}
		
	/**
	 * Out of the square range is unreachable and within 1 unit is reachable. In between, any
	 * active, living, dense, non-marker entity whose circle crosses the segment, lies closer than
	 * the target and is nearer the target than the start blocks the line. Shares world.tmpV2 and
	 * reusableQueryResult.
	 */
	public boolean canReach(float toX, float toY, Entity entityToIgnore, float actionRange) {
		boolean reachable;
		
		//target is out of range
		if (!inRange(toX, toY, actionRange)) {
			reachable = false;
		}
		//target is very close
		else if (inRange(toX, toY, 1f)) {
			reachable = true;
		}
		//check for obstacles
		else {
			world.tmpV2.set(toX, toY);
			float targetDst = pos.dst2(world.tmpV2); //target distance
			float closestBarrierDst = targetDst; // closest distance of also barrier found
			
			QuadTreeQueryResult queryResult = world.reusableQueryResult;
			queryResult.clear();
			world.quadTree.query(pos.x, pos.y, actionRange + targetDst, queryResult);
			
			for (int quadIndex=0; quadIndex<queryResult.count; quadIndex++) {
				QuadTreeNode quad = queryResult.items[quadIndex];
				
				int entitiesCount = quad.items.size();
				
				for (int i=0; i<entitiesCount; i++) {
					Entity entity = quad.items.get(i);
	
					if (entity == this || entity == entityToIgnore) {
						continue;
					}
					
					if (entity.isActive()
							&& (entity.state.health > 0f)
							&& (entity.dna.density >= 100)
							&& (!entity.state.isMarker())) {
						
						// libGDX takes a squared radius here, so boundRadius²/4 is a circle of
						// half the bound radius.
						if (Intersector.intersectSegmentCircle(pos, world.tmpV2, entity.pos, (entity.boundRadius*entity.boundRadius)/4f)) {
							
							float dst = pos.dst2(entity.pos); //center to entity
							
							if (dst < closestBarrierDst) {
								float barrierToTargetDst = entity.pos.dst2(world.tmpV2);
								
								if (barrierToTargetDst < targetDst) {
									if (inActionRange(entity, actionRange + targetDst)) {
										return false;
									}
								}
							}
						}
					}
				}
			}
			
			reachable = true;
		}
		
		return reachable;
	}

	/**
	 * Deactivates first, while world is still set, then releases references and disposes the
	 * tasks; the world != null guard keeps a repeated call from clearing fields again.
	 */
	public void dispose() {
		setActive(false);
		if (world != null) {
			world = null;
			dna = null;
			containerState = null;
			
			if (this.session != null) {
				this.session = null;
			}
			
			if (this.quadTreeNode != null) {
				this.quadTreeNode.remove(this);
				this.quadTreeNode = null;
			}
			
			equipLeftHand = null;
			equipRightHand = null;
			equippedDefense = null;
			
			backpack = null;
			
			if (tasks != null) {
				tasks.dispose();
			}
			tasks = null;
			requestCharStateChange = null;
			lastEntityAttacked = null;
			link = null;
		}
	}

	public void deny(byte reason) {
		deny(reason, (short)0);
	}
	/**
	 * Only players receive denials; for others this does nothing.
	 */
	public void deny(byte reason, short dnaId) {
		if (session != null) {
			session.deny(reason, dnaId);
		}
	}

	/**
	 * Requires a session; the stash is labelled with the viewer's id before sending.
	 */
	public void sendStash(Entity viewingFrom) {
		ContainerState stashState = world.inventory.getStashState(this, viewingFrom, 500);
		stashState.id = viewingFrom.state.id;
		session.send((byte) 40, stashState);
	}

	public boolean hasGameCredits(long amountRequired) {
		return (this.session != null) && (this.session.getState().credits.gameCredit >= amountRequired);
	}

	public boolean hasPremiumCredits(long amountRequired) {
		return (this.session != null) && (this.session.getState().credits.premiumCredit >= amountRequired);
	}

	/**
	 * Deferred to the next update so the cooldown and antidote checks run there.
	 */
	public void requestResurrect() {
		this.requestResurrect = true;
	}

	/**
	 * Players only. The target must be alive, flagged GameCredit and owned by nobody or this
	 * player. Setting its health to 0 lets its own update remove it, and its xp field holds the
	 * credit amount.
	 */
	public void collect(Entity entity) {
		if (session == null) {
			Log.e(this+" cannot collect (not a player)");
			return;
		}
		
		if (entity.state.health <= 0 || (entity.dna.flags & DnaFlagType.GameCredit) != DnaFlagType.GameCredit || (entity.state.creatorId != 0 && entity.state.creatorId != state.id)) {
			return;
		}
		
		entity.state.health = 0;
		
		long collectableCredits = entity.state.xp;
		if (collectableCredits > 0) {
			Log.i(this+"["+session+"] collected "+collectableCredits+" credits");
			session.getState().credits.earnGameCredits(collectableCredits);
		}
	}

	/**
	 * God mode is bit 1 of the session state's flags.
	 */
	public boolean isGod() {
		return session != null && (session.getState().flags & 1) == 1;
	}

	/**
	 * Non-players can attack at any time. Players have separate cooldowns for slot 6, slot 5 and
	 * everything else, each restarted at the weapon's rate when an attack starts.
	 */
	public boolean canStartAttack(Dna modifierDna, byte slot) {
		boolean started = true;
		if (session != null) {
			if (slot == 6) {
				if (session.attackLeftCooldownTime <= 0) {
					session.attackLeftCooldownTime = modifierDna.rate;
				} else {
					started = false;
				}
			} else if (slot == 5) {
				if (session.attackRightCooldownTime <= 0) {
					session.attackRightCooldownTime = modifierDna.rate;
				} else {
					started = false;
				}
			} else {
				if (session.attackCooldownTime <= 0) {
					session.attackCooldownTime = modifierDna.rate;
				} else {
					started = false;
				}
			}
		}
		return started;
	}

	/**
	 * A player attacking owned things in a non-private channel becomes vulnerable when the target
	 * is a player, a clan object without shared access, or an object created by someone else.
	 */
	private void detectVulnerability(Entity target) {
		if (this.session != null && target.dna.ownership != OwnershipType.None) {
			if (world.channelState.isPrivate()) {
				//no vulnerable in private channels
				return;
			}
			boolean vulnerable;
			if (target.session != null) {
				vulnerable = true;
			} else if (target.state.clanId > 0) {
				if (state.hasClanAccess(target.state)) {
					vulnerable = false;
				} else {
					vulnerable = true;
				}
			} else if (target.state.creatorId != 0) {
				if (target.state.creatorId == state.id) {
					vulnerable = false;
				} else {
					vulnerable = true;
				}
			} else {
				vulnerable = false;
			}
			
			if (vulnerable) {
				this.lastEntityAttacked = target;
				this.setVulnerable();
			}
		}
	}

	/**
	 * Only values of 360 or more reset, and they reset to 0, e.g. 450 becomes 0. Any angle other
	 * than 0 or 180 swaps the sides: bounds 4 by 2 at 90 degrees give width 2 and height 4.
	 */
	public void rotate(short degrees) {
		state.rotation = degrees;
		if (state.rotation >= 360) {
			state.rotation = 0;
		}
		
		if (state.rotation == 0 || state.rotation == 180) {
			rotatedBoundsWidth = (int) dna.boundsX;
			rotatedBoundsHeight = (int) dna.boundsZ;
		} else {
			rotatedBoundsWidth = (int) dna.boundsZ;
			rotatedBoundsHeight = (int) dna.boundsX;
		}
		state.setPositionState(state.rotation);
	}

	/**
	 * Restarts the vulnerability window and adds the flag only once.
	 */
	public void setVulnerable() {
		lastEntityAttackedTimer = world.getChannel().vulnerabilityTime;
		if ((state.flags & EntityState.FLAG_VULNERABLE) != EntityState.FLAG_VULNERABLE) {
			state.addFlag(EntityState.FLAG_VULNERABLE);
		}
		state.setCreationStateModified();
	}

	public boolean isCollider() {
		return (dna.density >= 100 && !state.isMarker());
	}

	/**
	 * Axis-aligned overlap on state coordinates with strict comparisons, so boxes that only touch
	 * edges do not intersect.
	 */
	public boolean intersects(Entity other) {
		float abx = rotatedBoundsWidth / 2f;
		float aby = rotatedBoundsHeight / 2f;

		float bbx = other.rotatedBoundsWidth / 2f;
		float bby = other.rotatedBoundsHeight / 2f;

		return state.x - abx < other.state.x + bbx &&
				state.x + abx > other.state.x - bbx &&
				state.y - aby < other.state.y + bby &&
				state.y + aby > other.state.y - bby;
	}

	/**
	 * Condensed update: flushes the container, runs a pending death and ends any vanish countdown
	 * at once.
	 */
	public void fastForwardUpdate() {
		if (requestUpdateContainer) {
			updateContainer(true);
		}
		if (state.health <= 0) {
			die();
		}

		if (vanishTimer > 0) {
			vanishTimer = 0;
			setActive(false);
		}
	}
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Deactivation updates the quad tree, removes the map mark and reports the change; activation
	 * only sets the flag.
	 */
	public void setActive(boolean active) {
		this.active = active;
		if (!active) {
			world.updateQuadTree(this); //deactivate it in the quad tree
			world.worldMarks.unregister(this);
			S.quests.onInactive(this);
		}
	}

	public boolean isDead() {
		return state.health <= 0 || !this.isActive();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Entity) {
			return ((Entity)obj).id == this.id;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	/**
	 * Sets immunity directly, without the life-timer check immunize applies.
	 */
	public void setImmune(float immune) {
		this.immunityTimer = immune;
	}
	
	
}
