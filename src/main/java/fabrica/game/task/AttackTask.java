/*
 * Runs one actor's attack on a target, from setup through repeated strikes. onPrepare copies the
 * request, and onStart checks the actor's immunity and cooldown. It then resolves the modifier
 * (the actor's own state or an item it carries), its dna, range and ammo, and picks a first
 * target. onUpdate then fires whenever rateTimer reaches modifierDna.rate, as long as
 * isTargetActive holds. On each strike it re-runs seekAndAttack, which may swap in a blocking
 * barrier, and then attackTarget rolls miss and critical chances, spends energy, ammo and quality,
 * and applies damage.
 */
package fabrica.game.task;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import fabrica.api.action.Attack;
import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.EquipType;
import fabrica.api.type.Group;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.game.world.QuadTreeNode;
import fabrica.game.world.QuadTreeQueryResult;
import fabrica.utils.CombatUtils;
import fabrica.utils.Log;

/**
 * The fields are shared state set in onStart and read by every later onUpdate and attackTarget, so
 * onStart must succeed before updates run.
 */
public class AttackTask extends ActionTask<Attack> {
    /**
     * Percent chances compared against MathUtils.random(100), which returns 0 to 100 inclusive, so
     * a chance of 30 hits on 30 of 101 values.
     */
    private final static float MAX_CHANCE_OF_CRITICAL_HIT = 30;
    private final static float DEFAULT_SHOT_MISS_CHANCE = 10;
    private final static int DEFAULT_CHANCE_CRITICAL_HIT = 8;
    private final static float ATTACK_MISS_WALKING_CHANCE = 15;

    /**
     * Owned copy of the request, filled by copyFrom in onPrepare, so the task keeps its own values
     * after the caller's Attack object changes.
     */
    private final Attack attackData = new Attack();
    private EntityData modifier;
    private Dna modifierDna;
    private ItemState modifierItemState;
    private Entity target;
    private Dna targetDna;
    private float chanceOfCriticalHit;
    private float rateTimer;
    private Dna ammoDna;
    private boolean reachCheckRequired;
    /**
     * Actor position at the previous strike, used to end the task for an AI actor that stays out
     * of range without moving.
     */
    private final Vector2 lastPos = new Vector2();
    private boolean isRangedWeapon;
    private boolean isAmmoCollectable;

    public AttackTask(Entity actor) {
        super(actor);
    }

    @Override
    protected boolean onPrepare(Attack data) {
        // Always accepts; all validation is deferred to onStart.
        attackData.copyFrom(data);
        return true;
    }

    @Override
    protected boolean onStart() {
        boolean started = false;
        ammoDna = null;
        targetDna = null;

        // Switching to a different target first clears the state shown for the old one.
        if (actor.state.targetId != attackData.targetId) {
            actor.state.setTargetStateStopped();
        }

        // An immunity timer above 0.5 denies the attack and resets the timer to 0.5; a running
        // state timer also denies it below.
        if (!(actor.immunityTimer > 0.5f)) {
            if (!(actor.state.timer > 0)) {
                if (actor.state.id == attackData.modifierId) {
                    modifier = actor.state;          // player or monster attacking
                }
                else {
                    modifier = actor.state.findItemById(attackData.modifierId);
                }

                if (modifier != null) {
                    // Actors with a session cannot start with a modifier of zero or negative
                    // quality; actors without a session skip this check.
                    if (!(actor.session != null && modifier.quality <= 0)) {
                        modifierItemState = null;
                        // The container entry is only looked up for carried items, since the
                        // actor's own state has none; it is later updated with energy and quality.
                        if (modifier.id != actor.state.id && actor.containerState != null) {
                            modifierItemState = actor.containerState.findByFirstEntityId(modifier.id);
                        }

                        modifierDna = DnaMap.get(modifier.dnaId);
                        // Only the actor's own body or a hand-equipped item can attack.
                        if (modifier == actor.state || modifierDna.equip == EquipType.Hand) {
                            if (actor.canStartAttack(modifierDna, attackData.slot)) {
                                // Starting rateTimer at the full rate makes the first onUpdate
                                // strike at once, because rateTimer + dt is already at least rate.
                                rateTimer = modifierDna.rate;
                                actor.state.targetId = 0;

                                actionRange = modifierDna.actionRange;
                                isRangedWeapon = Group.hasGroup(modifierDna.group, Group.Firearm) || Group.hasGroup(modifierDna.group, Group.Ranged);
                                if (isRangedWeapon && actor.session != null) {
                                    // Session-driven ranged weapons get double reach, e.g. an
                                    // actionRange of 6 becomes 12.
                                    actionRange = modifierDna.actionRange * 2;
                                }

                                // Session actors using ammo weapons consume ammo; only the Ranged
                                // group leaves its ammo on the ground to be collected again.
                                if (modifierDna.ammoDna > 0 && actor.session != null) {
                                    ammoDna = DnaMap.get(modifierDna.ammoDna);
                                    isAmmoCollectable = Group.hasGroup(modifierDna.group, Group.Ranged);
                                }
                                else if (modifier == actor.state && modifierDna.ammoDna > 0 && actor.session == null) {
                                    ammoDna = DnaMap.get(modifierDna.ammoDna);
                                    isAmmoCollectable = false;
                                }
                                else {
                                    ammoDna = null;
                                    isAmmoCollectable = false;
                                }

                                // The requested target is validated here, but seekAndAttack may
                                // replace it with a barrier in the line of attack.
                                Entity originalTarget = actor.world.getEntity(attackData.targetId);
                                if (canAttack(originalTarget)) {
                                    // Actors without a session keep this default chance; session
                                    // actors take theirs from the player class once a target is
                                    // found.
                                    chanceOfCriticalHit = DEFAULT_CHANCE_CRITICAL_HIT;

                                    if (seekAndAttack()) {
                                        if (actor.session != null)
                                            chanceOfCriticalHit = actor.session.getState().playerClass.criticalHitChance(modifierDna);

                                        // The Attack objective fires only when the requested
                                        // target was kept, not when a barrier was substituted.
                                        if (originalTarget == target) {
                                            actor.trigger(ObjectiveTriggerType.Attack, target.dna);
                                        }
                                    }
                                    // The task starts whenever the requested target passed
                                    // canAttack, even if seekAndAttack found nothing; onUpdate
                                    // then ends it through isTargetActive.
                                    started = true;
                                }
                            }
                            else if (Log.verbose) Log.v(actor + " is attacking before cooldown time");
                        }
                        else {
                            if (Log.verbose) Log.v(actor + " " + modifierDna + " is not a equippable");
                            actor.react(Reaction.Denied);
                        }
                    }
                    else {
                        if (Log.verbose) Log.v("AttackTask: modifier.quality is 0");
                    }
                }
                else  {
                    if (Log.verbose) Log.v("AttackTask: modifier not found");
                }
            }
            else {
                if (Log.verbose) Log.v("AttackTask: " + actor + " is immune " + actor.immunityTimer);
                actor.react(Reaction.Denied);
            }
        }
        else {
            if (Log.verbose) Log.v("AttackTask: " + actor + " is immune " + actor.immunityTimer);
            actor.react(Reaction.Denied);
            actor.immunityTimer = 0.5f;
        }

        return started;
    }

    /**
     * Rejects null and marker entities, and any target unless its dna or the terrain dna under it
     * is modifiable.
     */
    private boolean canAttack(Entity targetToAttack) {
        boolean valid = false;
        if (targetToAttack == null) {
            if (Log.verbose) Log.v(actor + " AttackTask: target not found: " + attackData.targetId);
        }
        else if (!targetToAttack.state.isMarker()) {
            if (targetToAttack.dna.modifiable || actor.world.terrain.getTerrainDna(targetToAttack.state.x, targetToAttack.state.y).modifiable) {
                // Between two session actors a failed canModify gives a SafeArea denial; otherwise
                // canModify is checked only for the originally requested id, so a substituted
                // barrier skips it.
                if (actor.session != null && targetToAttack.session != null) {
                    if (!actor.canModify(targetToAttack)) {
                        actor.deny(Denial.SafeArea);
                        return valid;
                    }
                } else if (targetToAttack.state.id == attackData.targetId && !actor.canModify(targetToAttack)) {
                    if (Log.verbose) Log.v(actor + " AttackTask: actor cannot modify target " + targetToAttack);
                    return valid;
                }
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Re-selects the target each call, so a barrier that moves into the line of attack is picked
     * up on the next strike.
     */
    private boolean seekAndAttack() {
        boolean found = false;
        target = queryTarget(attackData.targetId);

        if (canAttack(target)) {
            // The dna is stored so isTargetActive can end the task if the target later morphs into
            // another dna.
            targetDna = target.dna;

            if (actor.session == null) {
                // Actors without a session aim at a randomized point, spread by 2.0.
                randomizeTargetPos(2.0f);
            }

            chase(target);
            lastPos.set(actor.pos);
            // This holds the ranged groups first; the next line inverts it, so only melee weapons
            // need the reach check.
            reachCheckRequired = Group.match(modifierDna.group, Group.Ranged)
                            || Group.match(modifierDna.group, Group.Firearm)
                            || Group.match(modifierDna.group, Group.Poison)
                            || Group.match(modifierDna.group, Group.Electricity);

            // only weapons without range need a reach check
            reachCheckRequired = !reachCheckRequired;
            found = true;
        }
        return found;
    }

    @Override
    public boolean onUpdate(float dt, boolean inRange) {
        boolean keepRunning = true;
        // rateTimer accumulates frame time, so with rate 1.5 and dt 0.5 a strike happens every
        // third update.
        rateTimer += dt;

        if (rateTimer >= modifierDna.rate) {
            rateTimer = 0;

            // A worn-out modifier stops the task's attacks and breaks into breakIntoDna when one
            // is set. The task then ends.
            if (modifier.quality <= 0) {
                keepRunning = false;
                actor.react(Reaction.Denied);
                actor.state.setTargetStateStopped();
                actor.deny(Denial.BrokenItem);

                if (modifierDna.breakIntoDna > 0) {
                    modifier.morph(modifierDna, DnaMap.get(modifierDna.breakIntoDna), true);
                    actor.updateContainer(true);
                }
            }
            else if (isTargetActive()) {
                if (seekAndAttack()) {
                    if (!inRange) {
                        // Leaving range re-arms the reach check for melee weapons, so the next
                        // in-range strike tests reach again.
                        reachCheckRequired = !isRangedWeapon;
                        // For a moving actor without a session, out of range, the task ends if it
                        // moved less than about 0.32 units (squared distance 0.1) since the last
                        // strike, treating it as stuck.
                        if (actor.session == null && actor.dna.speed != 0) {
                            if (actor.state.targetId != 0) {
                                actor.state.setTargetStateStopped();
                            }

                            if (lastPos.dst2(actor.pos) < 0.1f) {
                                keepRunning = false;
                            }
                            else {
                                lastPos.set(actor.pos);
                            }
                        }
                    }
                    else {
                        if (reachCheckRequired) {
                            reachCheckRequired = false;
                            // Only actors that can move are checked; returning false here ends the
                            // task without a strike.
                            if (actor.dna.speed > 0 && !actor.canReach(target, actionRange)) {
                                if (Log.verbose) Log.v("AttackTask: " + actor + " cannot reach target " + target);
                                return false;
                            }
                        }

                        attackTarget(target);
                    }
                }
                else {
                    keepRunning = false;
                }
            }
            else {
                if (Log.verbose) Log.v(actor + " target " + target + " is no longer active");
                keepRunning = false;
            }
        }

        return keepRunning;
    }

    private void attackTarget(Entity attackingTarget) {
        if (attackingTarget == null) {
            if (Log.verbose) Log.v(actor + " cannot attack, target is null");
        }
        else {
            // Collectable ammo is taken out of the actor's container, spends its energyCost, and
            // is dropped at the target only if energy remains.
            if (isAmmoCollectable) {
                ItemState ammoItem = actor.findItemByDna(modifierDna.ammoDna);
                if (ammoItem != null && ammoItem.amount > 0) {
                    EntityData itemToDrop = actor.state.removeChild(ammoItem.firstEntityId);
                    itemToDrop.energy-= ammoDna.energyCost;
                    if (itemToDrop.energy > 0)
                        actor.world.drop(itemToDrop, attackingTarget.pos.x, attackingTarget.pos.y, attackingTarget.state.rotation);

                    actor.updateContainer(false);
                }
                else {
                    // With no ammo left the modifier's energy is zeroed, so isTargetActive fails
                    // on the next strike and the task ends.
                    modifier.energy = 0;
                    modifier.setLifeStateModified();
                    if (Log.verbose) Log.v(actor + " ammo not available");
                    return;
                }
            }

            // Marks the actor as attacking this target with this weapon and slot.
            actor.state.setTargetState((byte) 1, attackingTarget.id, modifierDna.id, attackData.slot);

            // Session actors pay their own energyCost per strike, and every actor pays ammoCost;
            // dropping below zero clamps to zero and stops the task without damage.
            if (actor.session != null) {
                actor.state.energy -= actor.dna.energyCost;
            }
            actor.state.energy -= actor.dna.ammoCost;

            if (actor.state.energy < 0) {
                actor.state.energy = 0;
                active = false;
            }
            else {
                // Attention is raised to at least the weapon's attentionRange but never lowered
                // here.
                if (actor.attention < modifierDna.attentionRange) {
                    actor.attention = modifierDna.attentionRange;
                }

                actor.state.setLifeStateModified();

                // Miss chance starts at 10 and gains 15 while moving, less the class reducers. For
                // example, a walking player with walking reducer 5 and miss reducer 3 gets 10 + 15
                // − 5 − 3 = 17, so rolls 0 to 16 miss.
                float missPct = DEFAULT_SHOT_MISS_CHANCE;
                float walkPct = 0;
                if (actor.tasks.moveTask().isActive()) {
                    walkPct += ATTACK_MISS_WALKING_CHANCE;
                    if (actor.session != null) {
                        walkPct-= actor.session.getState().playerClass.attackWalkingReducer();
                    }
                }
                missPct+=walkPct;

                if (actor.session != null) {
                    missPct-= actor.session.getState().playerClass.attackMissReducer(modifierDna);

                    if (target.session != null) {
                        missPct+= target.session.getState().playerClass.damageDodgeBonus();
                    }
                }

                boolean miss;
                if (MathUtils.random(100) < missPct) {
                    miss = true;
                }
                else {
                    miss = false;
                }

                // Targets that are neither players nor in an Enemy group are never missed.
                if (!(target.session != null || Group.hasGroup(target.dna.group, Group.Enemy) || Group.hasGroup(target.dna.group, Group.EnemyLeader))) {
                    miss = false;
                }

                float hitFactor = 1.0f;
                if (!miss) {
                    // Slower weapons crit more often. The default 8 at rate 1.5 gives 12, while
                    // rate 5 gives 40, which is capped to 30.
                    float criticalFactor = Math.min(chanceOfCriticalHit * modifierDna.rate, MAX_CHANCE_OF_CRITICAL_HIT);
                    if (MathUtils.random(100) < criticalFactor) {
                        float criticalHitBonus = 10;
                        if (actor.session != null) {
                            criticalHitBonus = actor.session.getState().playerClass.criticalHitBonus();
                        }
                        // A bonus of 10 makes hitFactor 1.1, i.e. ten percent more damage.
                        hitFactor += criticalHitBonus / 100f;
                        attackingTarget.react(Reaction.CriticalHit);
                    }
                }
                else {
                    actor.react(Reaction.AttackMiss);
                }

                boolean updateItemState = false;
                // For ammo weapons, the modifier's energy holds the loaded ammo; each shot
                // subtracts ammoCost and clamps at zero.
                if (ammoDna != null) {
                    if (modifier.energy > 0) {
                        modifier.energy -= ammoDna.ammoCost;
                        if (modifier.energy <= 0) {
                            modifier.energy = 0;
                        }

                        // Only a carried item needs its container entry refreshed; the actor's own
                        // state does not.
                        if (modifier.id != actor.state.id) {
                            updateItemState = true;
                        }
                        else {
                            updateItemState = false;
                        }

                        if (!miss) {
                            if (ammoDna.explosionRange > 0) {
                                if (Group.hasGroup(modifierDna.group, Group.Firearm)) {
                                    attackingTarget.react(Reaction.Explode);
                                }

                                byte explosionType = CombatUtils.getExplosionType(modifierDna);
                                // Explosive ammo always uses factor 1.0, so a critical roll does
                                // not scale this damage.
                                actor.causeRangedDamage(attackingTarget.pos, modifier, modifierDna, ammoDna.explosionRange, explosionType, 1.0f);
                            }
                            else {
                                if (modifierDna.explosionRange > 0) {
                                    actor.causeRangedDamage(attackingTarget.pos, modifier, modifierDna, modifierDna.explosionRange,
                                            CombatUtils.getExplosionType(modifierDna), hitFactor);
                                }
                                else {
                                    actor.causeDamageOn(modifier, attackingTarget, hitFactor, false);
                                }
                            }

                            // The ammo's impact item is created and left at the target's position
                            // on a hit.
                            if (ammoDna.impactDna > 0) {
                                EntityData impactItem = actor.world.createItem(actor,  DnaMap.get(ammoDna.impactDna));
                                actor.world.drop(impactItem, attackingTarget.pos.x, attackingTarget.pos.y, 0);
                            }
                        }
                    }
                    else {
                        // An empty ammo weapon ends the task before any damage or quality wear.
                        active = false;
                        return;
                    }
                }
                else {
                    if (!miss) {
                        if (modifierDna.explosionRange > 0) {
                            actor.causeRangedDamage(attackingTarget.pos, modifier, modifierDna, modifierDna.explosionRange, CombatUtils.getExplosionType(modifierDna), hitFactor);
                        }
                        else {
                            actor.causeDamageOn(modifier, attackingTarget, hitFactor, true);
                        }
                    }
                }

                // Wear applies only to carried items with a qualityCost; the actor's own body
                // never loses quality.
                if (modifierDna.qualityCost > 0 && modifier.id != actor.state.id) {
                    if (modifier.quality > 0) {
                        modifier.quality -= modifierDna.qualityCost;
                        // Breaking into breakIntoDna happens here only when quality goes below
                        // zero; a modifier left at exactly zero is handled by the quality check on
                        // the next onUpdate.
                        if (modifier.quality < 0) {
                            modifier.quality = 0;

                            if (modifierDna.breakIntoDna > 0) {
                                modifier.morph(modifierDna, DnaMap.get(modifierDna.breakIntoDna), true);
                                actor.updateContainer(true);
                            }
                        }
                        updateItemState = true;
                    }
                }

                // Copies the new energy (truncated to short) and quality into the container entry,
                // and for session actors sends that entry with message type 34.
                if (updateItemState && modifierItemState != null) {
                    modifierItemState.energy = (short) modifier.energy;
                    modifierItemState.quality = modifier.quality;

                    if (actor.session != null) {
                        actor.session.send((byte) 34, modifierItemState);
                    }
                }
            }
        }
    }

    /**
     * The task continues only while the target is alive and unchanged in dna, and the modifier is
     * alive and unchanged in dna. An ammo weapon must still hold energy, and for session actors
     * the target's attackedBy must match the weapon's group.
     */
    private boolean isTargetActive() {
        return target != null
                && target.isActive()
                && !(target.state.health <= 0)
                && target.dna == targetDna
                && modifier.dnaId == modifierDna.id
                && (modifierDna.ammoDna <= 0 || !(modifier.energy <= 0))
                && !(modifier.health <= 0)
                && (actor.session == null || Group.match(modifierDna.group, target.dna.attackedBy));
    }

    @Override
    public void onDispose() {
        // Clears the visible attack state and drops references so a disposed task holds no
        // entities.
        actor.state.setTargetStateStopped();
        modifier = null;
        target = null;
        ammoDna = null;
    }

    /**
     * Returns the requested entity, or the closest solid entity between actor and target that the
     * weapon can attack. It returns null when the entity is missing or a stationary guard is
     * blocked.
     */
    private Entity queryTarget(long targetId) {
        Entity target = actor.world.getEntity(targetId);
        boolean isRanged;
        if (target == null) {
            target = null;
        }
        else {
            isRanged = Group.match(modifierDna.group, Group.Firearm)
                    || Group.match(modifierDna.group, Group.Ranged)
                    || Group.match(modifierDna.group, Group.Poison)
                    || Group.match(modifierDna.group, Group.Electricity)
                    ;

            Entity closestBarrier = null;
            float closestBarrierDst = Float.MAX_VALUE;
            // Every distance here is squared, so the comparisons below stay consistent without
            // square roots.
            float targetDst = actor.pos.dst2(target.pos);
            QuadTreeNode quad;

            // The query result is a scratch buffer shared through the world, so it is cleared
            // before use and read only within this call.
            QuadTreeQueryResult queryResult = actor.world.reusableQueryResult;
            queryResult.clear();
            actor.world.quadTree.query(actor.pos.x, actor.pos.y, actionRange, queryResult);
            int entitiesCount;

            // look for the closest solid entity standing between actor and target
            for (int quadIndex = 0; quadIndex < queryResult.count; quadIndex++) {
                quad = queryResult.items[quadIndex];
                entitiesCount = quad.items.size();

                for (int i = 0; i < entitiesCount; i++) {
                    Entity entity = quad.items.get(i);

                    if (entity != actor && entity != target && entity.isActive() && !(entity.state.health <= 0)) {
                        if (!entity.state.isMarker()) {
                            // Only entities with density of at least 100 can block.
                            if (entity.dna.density >= 100) {
                                // Ranged weapons ignore blockers they cannot damage, as if firing
                                // past them.
                                if (isRanged && !Group.match(entity.dna.attackedBy, modifierDna.group)) {
                                    continue;
                                }

                                float halfRadius = entity.boundRadius / 2;
                                // intersectSegmentCircle takes a squared radius, so the blocking
                                // circle has radius boundRadius / 2.
                                if (Intersector.intersectSegmentCircle(actor.pos, target.pos, entity.pos, halfRadius * halfRadius)) {
                                    float dst = actor.pos.dst2(entity.pos);
                                    if (dst < closestBarrierDst) {
                                        float barrierToTargetDst = entity.pos.dst2(target.pos);
                                        // The barrier must be nearer the target than the actor is.
                                        // For example, with the target 10 away (100 squared) and a
                                        // barrier 4 from it (16 squared), it qualifies.
                                        if (barrierToTargetDst < targetDst) {
                                            if (actor.inActionRange(entity, actionRange)) {
                                                // Only barriers at least as tall in boundsY as the
                                                // actor block it.
                                                if (actor.dna.boundsY <= entity.dna.boundsY) {
                                                    closestBarrier = entity;
                                                    closestBarrierDst = dst;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (closestBarrier != null) {
                // A guard that cannot move gives up on a blocked target; the null then fails
                // canAttack.
                if (actor.dna.guard > 0 && actor.dna.speed == 0) {
                    target = null;
                }
                else {
                    // A barrier the weapon cannot damage leaves the original target in place.
                    if (Group.match(closestBarrier.dna.attackedBy, modifierDna.group)) {
                        target = closestBarrier;
                    }
                }
            }
        }

        return target;
    }
}
