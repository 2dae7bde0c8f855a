/*
 * Runs an entity's own decision loop on a timer: each decision either keeps a panicking entity
 * stepping at random, or re-checks its target and then evades, heals, consumes or attacks it, or
 * falls back to wandering, following or walking toward a wave target. Active entities with a
 * session do not pick targets; instead they scan 15 units around them and make nearby entities
 * that have this task react to them at once. Candidates are filtered by process, which also
 * records the nearest entity to follow on the evaluating entity's task. After each decision a
 * linked entity is pulled back toward what it follows.
 */
package fabrica.game.task;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import fabrica.api.action.Act;
import fabrica.api.action.Attack;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.Group;
import fabrica.api.type.TemperatureType;
import fabrica.game.world.Entity;
import fabrica.game.world.QuadTreeNode;
import fabrica.game.world.QuadTreeQueryResult;
import fabrica.utils.Log;

import java.util.ArrayList;

public class IntelligenceTask {

    private final Entity actor;
    private Entity closestEntity;
    /**
     * Dna captured when the target was chosen; isTargetActive compares it by reference, so a
     * target whose dna object changed is dropped.
     */
    private Dna closestEntityDna;
    private Entity closestEntityToFollow;
    /**
     * Reset to Float.MAX_VALUE before each scan, so the first followable candidate always becomes
     * closestEntityToFollow.
     */
    private float closestEntityToFollowDistance;
    private float rateTimer;
    /**
     * Starts at 0, so the first update with a positive dt decides immediately.
     */
    private float updateInterval;
    /**
     * Seconds of panic left; while positive, decisions come every second instead of every
     * updateInterval.
     */
    private float panicTimer;
    private static final float PANIC_TIME = 10f;
    private boolean active = true;
    /**
     * Reused request object; its targetId also remembers which target an evade, heal or attack was
     * already started against, so repeated decisions do not restart it.
     */
    private final Attack attack = new Attack();
    private final Act act = new Act();
    private final Vector2 lastActorPos = new Vector2();
    public Entity waveTarget;

    public IntelligenceTask(Entity actor) {
        this.actor = actor;
    }

    public void setClosestEntity(Entity entity) {
        closestEntity = entity;
        closestEntityDna = entity.dna;
    }

    public void update(float dt) {
        // Stopped tasks and marker entities never decide anything.
        if (!active || actor.state.isMarker()) {
            return;
        }
        if (panicTimer > 0) {
            panicTimer -= dt;
        }
        rateTimer += dt;
        // && binds tighter than ||, so this reads: interval elapsed, or panicking and more than
        // one second elapsed.
        if (rateTimer > updateInterval || panicTimer > 0f && rateTimer > 1f) {
            rateTimer = 0f;
            if (panicTimer > 0f) {
                // Panic step of one unit on each axis, e.g. from (10,10) to (9,11), taken only if
                // the terrain accepts that spot.
                float x = actor.pos.x + (MathUtils.randomBoolean() ? -1 : 1);
                float y = actor.pos.y + (MathUtils.randomBoolean() ? -1 : 1);
                if (actor.world.terrain.isValidLocation(actor.dna, x, y, 0, true)) {
                    actor.tasks.moveTask().start(x, y, true, true);
                }
            } else {
                // A fresh interval is drawn every non-panic decision: 2 to 4 s without a session,
                // 2 to 3 s with one.
                updateInterval = actor.session == null ? MathUtils.random(2f, 4f) : MathUtils.random(2f, 3f);
                if (actor.session != null && actor.isActive()) {
                    queryTarget(true);
                } else if (!isTargetActive() || Math.random() > 0.99f) {
                    // All target state is cleared first so nothing stale survives if queryTarget
                    // finds nothing.
                    closestEntity = null;
                    closestEntityDna = null;
                    closestEntityToFollow = null;
                    closestEntityToFollowDistance = Float.MAX_VALUE;
                    attack.targetId = 0L;
                    act.targetId = 0L;
                    actor.tasks.stopAction();
                    queryTarget(false);
                    if (closestEntity == null) {
                        updateIntelligence();
                    } else {
                        actOverEntity();
                    }
                }
                // Leash: with link distance 4, the entity is pulled back once farther than 12; it
                // walks back when within 25 and teleports beyond that. Any target is dropped so
                // the pull is not undone.
                if (actor.link != null && !actor.inRange(actor.link.following, actor.link.distance * 3f)) {
                    if (actor.dst(actor.link.following) > 25f) {
                        actor.teleport(actor.link.toX(), actor.link.toY());
                    } else {
                        actor.tasks.moveTask().start(actor.link.toX(), actor.link.toY(), false, true);
                    }
                    if (closestEntity != null) {
                        closestEntity = null;
                        attack.targetId = 0L;
                        actor.tasks.stopAction();
                    }
                }
            }
        }
    }

    /**
     * Picks one reaction in priority order: evade (only if the actor can move), heal, consume,
     * attack; if none applies the target is dropped.
     */
    private void actOverEntity() {
        if (actor.state.isMarker()) {
            return;
        }
        if (actor.dna.speed > 0f && Group.match(actor.dna.evade, closestEntity.dna.group)) {
            if (attack.targetId != closestEntity.id) {
                attack.targetId = closestEntity.id;
                actor.tasks.evadeTask().start(closestEntity.state);
            }
        } else
        if (Group.match(closestEntity.dna.healedBy, actor.dna.group)) {
            healClosestEntity();
        } else
        if (Group.match(closestEntity.dna.consumedBy, actor.dna.group)) {
            consumeClosestEntity();
        } else
        if (Group.match(closestEntity.dna.attackedBy, actor.dna.group) && actor.lastEntityAttacked != closestEntity) {
            attackClosestEntity();
        } else {
            closestEntity = null;
        }
    }

    /**
     * Restarts the attack when the target differs or the attack task is neither running nor
     * starting. modifierId defaults to the actor's own id and becomes the held item's id when that
     * item's group matches the target's attackedBy; the left hand is checked only when the right
     * hand is empty, even if the right-hand item does not match.
     */
    private void attackClosestEntity() {
        if (attack.targetId != closestEntity.state.id || !actor.tasks.attackTask().active && !actor.tasks.attackTask().isStarting()) {
            attack.targetId = closestEntity.state.id;
            attack.modifierId = actor.id;
            if (actor.equipRightHand != null) {
                Dna weaponDna = DnaMap.get(actor.equipRightHand.dnaId);
                if (Group.match(weaponDna.group, closestEntityDna.attackedBy)) {
                    attack.modifierId = actor.equipRightHand.id;
                }
            } else if (actor.equipLeftHand != null) {
                Dna weaponDna = DnaMap.get(actor.equipLeftHand.dnaId);
                if (Group.match(weaponDna.group, closestEntityDna.attackedBy)) {
                    attack.modifierId = actor.equipLeftHand.id;
                }
            }
            actor.tasks.attackTask().start(attack);
        }
    }

    private void healClosestEntity() {
        // Starts healing once per target; the id kept in attack.targetId blocks repeats.
        if (attack.targetId != closestEntity.id) {
            if (Log.verbose) Log.v(actor + " will heal " + closestEntity);
            attack.targetId = closestEntity.id;
            attack.modifierId = actor.id;
            actor.tasks.healTask().start(attack);
        }
    }

    private void consumeClosestEntity() {
        // Same one-start-per-target guard as healing, using act.targetId.
        if (act.targetId != closestEntity.id) {
            if (Log.verbose) Log.v(actor + " will consume " + closestEntity);
            act.targetId = closestEntity.id;
            act.action = Act.Consume;
            act.parentId = 0L;
            actor.tasks.consumeTask().start(act);
        }
    }

    /**
     * A target stays valid while active, alive, not immune, with unchanged dna and within its
     * attention plus the actor's view range; if it is the current attack target, the attack task
     * must also still be running or starting, so a finished attack forces a re-target.
     */
    private boolean isTargetActive() {
        return closestEntity != null
                && closestEntity.isActive()
                && !(closestEntity.state.health <= 0f)
                && !(closestEntity.immunityTimer > 0f)
                && closestEntity.dna == closestEntityDna
                && actor.inRange(closestEntity, closestEntity.attention + actor.dna.viewRange)
                && (attack.targetId != closestEntity.state.id
                || actor.tasks.attackTask().active
                || actor.tasks.attackTask().isStarting());
    }

    /**
     * With isPlayer the range is 15 and each nearby entity that would target this actor gets this
     * actor as its target and acts at once, while this actor's own closestEntity stays null.
     * Otherwise the range is the view range, the last attacker wins if it passes process, and else
     * a random valid candidate is chosen.
     */
    private void queryTarget(boolean isPlayer) {
        if (isPlayer && actor.isGod()) {
            return;
        }
        QuadTreeQueryResult queryResult = new QuadTreeQueryResult();
        closestEntity = null;
        short range;
        if (isPlayer) {
            range = 15;
        } else {
            range = actor.dna.viewRange;
        }
        actor.world.quadTree.query(actor.pos.x, actor.pos.y, range, queryResult);
        closestEntityToFollowDistance = Float.MAX_VALUE;
        closestEntityToFollow = null;
        targets.clear();
        if (actor.lastAttacker != null && !isPlayer && !actor.lastAttacker.isGod()
                && process(actor, actor.lastAttacker)) {
            closestEntity = actor.lastAttacker;
            closestEntityDna = actor.lastAttacker.dna;
            return;
        }
        for (int quadIndex = 0; quadIndex < queryResult.count; quadIndex++) {
            QuadTreeNode quad = queryResult.items[quadIndex];
            int entitiesCount = quad.items.size();
            for (int i = 0; i < entitiesCount; i++) {
                Entity entity = quad.items.get(i);
                // Quad tree nodes can hold entities outside the range, so each entity's distance
                // is checked; exactly at range still counts.
                if (entity != null && !(actor.dst(entity) > range)) {
                    if (isPlayer) {
                        if (process(entity, actor)) {
                            IntelligenceTask intelligenceTask = entity.tasks.intelligenceTask();
                            intelligenceTask.closestEntity = actor;
                            intelligenceTask.closestEntityDna = actor.dna;
                            intelligenceTask.actOverEntity();
                        }
                    } else if (process(actor, entity)) {
                        targets.add(entity);
                    }
                }
            }
        }
        if (!targets.isEmpty()) {
            // The pick is uniform among all candidates, not the nearest.
            closestEntity = targets.get(MathUtils.random(0, targets.size() - 1));
            closestEntityDna = closestEntity.dna;
        }
    }

    /**
     * Shared buffer cleared at the start of every query.
     */
    ArrayList<Entity> targets = new ArrayList<>();

    /**
     * The actor parameter shadows the field: in player mode it is the nearby entity and
     * entityToVerify is the player. Besides the result, it may set actorTask.closestEntity and the
     * follow candidate.
     */
    private boolean process(Entity actor, Entity entityToVerify) {
        if (!actor.tasks.hasIntelligenceTask()) {
            return false;
        }
        IntelligenceTask actorTask = actor.tasks.intelligenceTask();
        // Thresholds at 75% of max, e.g. with max health 100 the actor counts as hurt below 75.
        boolean isHurt = actor.state.health < actor.maxHealth() * 0.75f;
        boolean isHungry = actor.state.energy < actor.maxEnergy() * 0.75f;
        if (entityToVerify == actor) {
            return false;
        }
        if (!entityToVerify.isActive() || entityToVerify.immunityTimer > 0f || entityToVerify.state.health <= 0f || entityToVerify.state.isMarker()) {
            return false;
        }
        if (entityToVerify.session != null && entityToVerify.isGod()) {
            return false;
        }
        if (!actor.inRange(entityToVerify, entityToVerify.attention + actor.dna.viewRange)) {
            return false;
        }
        // An actor already holding a valid session target does not switch to another active
        // session entity.
        if (actorTask.isTargetActive() && entityToVerify.session != null && entityToVerify.isActive() && actorTask.closestEntity.session != null) {
            return false;
        }

        // Guarding reacts to an entity that attacked someone: a session victim is defended only by
        // the same clan; a clan member reacts to outsiders or to attacks on its own clan; an actor
        // without a clan reacts unless the attacker's state has ownership of the actor's state.
        boolean guard = false;
        if (entityToVerify.lastEntityAttacked != null && actor.dna.guard > 0) {
            if (entityToVerify.lastEntityAttacked.session != null) {
                //player/clone attacked
                if (actor.state.clanId == entityToVerify.lastEntityAttacked.state.clanId) {
                    guard = true;
                }
            } else {
                if (actor.state.clanId > 0) {
                    //check if entity is in the same clan and if it's not hostile
                    if (actor.state.clanId != entityToVerify.state.clanId || entityToVerify.lastEntityAttacked.state.clanId == actor.state.clanId) {
                        guard = true;
                    }
                } else if (!entityToVerify.state.hasOwnership(actor.state)) {
                    guard = true;
                }
            }
        }
        boolean evade = Group.match(actor.dna.evade, entityToVerify.dna.group);
        boolean chase = Group.match(actor.dna.chase, entityToVerify.dna.group);
        // Clan defence: a clan actor guarding Shelter inside an active control point of its own
        // clan targets other-clan entities it chases, or session entities without clan access, and
        // sets the target directly.
        if (actor.state.clanId > 0 && actor.state.clanId != entityToVerify.state.clanId &&
                (entityToVerify.session == null && chase || (entityToVerify.session != null && !entityToVerify.state.hasClanAccess(actor.state))) && Group.match(actor.dna.guard, Group.Shelter) && actor.isInActiveControlPoint() && actor.controlPoint.state.clanId == actor.state.clanId) {
            actorTask.closestEntity = entityToVerify;
            return true;
        }

        // Chase survives only if the actor may attack the entity, or may consume it and needs the
        // health or energy it restores.
        if (chase && !Group.match(entityToVerify.dna.attackedBy, actor.dna.group)) {
            if (Group.match(entityToVerify.dna.consumedBy, actor.dna.group)) {
                if (!((isHurt && entityToVerify.dna.healthHeal > 0) || (isHungry && entityToVerify.dna.energyHeal > 0))) {
                    //consumable, but the actor needs neither health nor energy from it
                    chase = false;
                }
            } else {
                chase = false;
            }
        }

        if (guard || chase || evade) {
            // Rejects only when guard is set and the entity has a link but no session, even if
            // chase or evade also hold.
            return !guard || entityToVerify.session != null || entityToVerify.link == null; //clones will not guard links as other players
        }

        // Entities not targeted but matching the follow mask are tracked; the nearest is kept for
        // updateIntelligence.
        if (actor.dna.follow > 0 && Group.match(actor.dna.follow, entityToVerify.dna.group)) {
            float dst = actor.dst(entityToVerify);
            if (dst < actorTask.closestEntityToFollowDistance) {
                actorTask.closestEntityToFollowDistance = dst;
                actorTask.closestEntityToFollow = entityToVerify;
            }
        }
        return false;
    }

    private void updateIntelligence() {
        // Idle choices in priority order: about 1% chance to stop for non-guards, panic when
        // burning, panic half the time below 10% health if the actor evades, otherwise move.
        if (actor.dna.guard == 0 && MathUtils.random() > 0.99f) {
            actor.tasks.stopAction();
        } else if (actor.dna.speed > 0f && actor.state.temperature == TemperatureType.Burning) {
            panic();
        } else if (actor.dna.speed > 0f && actor.state.health / actor.dna.health < 0.1f && actor.dna.evade > 0 && MathUtils.randomBoolean()) {
            panic();
        } else {
            attack.targetId = 0L;
            if (actor.dna.speed > 0f) {
                if (waveTarget != null && waveTarget.isActive()) {
                    float dstToTargetWave = actor.dst(waveTarget);
                    int wanderRange;
                    // If the actor moved less than one unit since the last decision it counts as
                    // stuck and the random offset shrinks from ±10 to ±2.
                    if (actor.pos.dst2(lastActorPos) < 1f) {
                        wanderRange = 2;
                    } else {
                        wanderRange = 10;
                    }
                    lastActorPos.x = actor.pos.x;
                    lastActorPos.y = actor.pos.y;
                    // Per-axis step clamped to the distance or 20, whichever is smaller, e.g.
                    // target 50 east with offset +3 gives dx 53, clamped to 20.
                    float wanderDst = Math.min(dstToTargetWave, 20f);
                    float dx = waveTarget.pos.x - actor.pos.x + MathUtils.random(-wanderRange, wanderRange);
                    float dy = waveTarget.pos.y - actor.pos.y + MathUtils.random(-wanderRange, wanderRange);
                    if (dx > wanderDst) {
                        dx = wanderDst;
                    } else if (dx < -wanderDst) {
                        dx = -wanderDst;
                    }
                    if (dy > wanderDst) {
                        dy = wanderDst;
                    } else if (dy < -wanderDst) {
                        dy = -wanderDst;
                    }
                    actor.tasks.moveTask().start(actor.pos.x + dx, actor.pos.y + dy, false, true);
                    // Once the wave target is within view range it is cleared and later decisions
                    // fall back to following or wandering.
                    if (actor.inRange(waveTarget.pos.x, waveTarget.pos.y, actor.dna.viewRange)) {
                        waveTarget = null;
                    }
                } else if (MathUtils.randomBoolean()) {
                    if (closestEntityToFollow != null) {
                        float x = closestEntityToFollow.pos.x + MathUtils.random(-5, 5);
                        float y = closestEntityToFollow.pos.y + MathUtils.random(-5, 5);
                        actor.tasks.moveTask().start(x, y, false, true);
                    } else {
                        // Wander along one axis only, up to the truncated fly value or one unit;
                        // random ints include both bounds.
                        int wanderRange = actor.dna.fly > 0 ? (int)actor.dna.fly : 1;
                        float x, y;
                        if (MathUtils.randomBoolean()) {
                            x = actor.pos.x + MathUtils.random(-wanderRange, wanderRange);
                            y = actor.pos.y;
                        } else {
                            x = actor.pos.x;
                            y = actor.pos.y + MathUtils.random(-wanderRange, wanderRange);
                        }
                        if (actor.world.terrain.isValidLocation(actor.dna, x, y, actor.state.rotation, true)) {
                            actor.tasks.moveTask().start(x, y, true, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Panics for 10 s: drops the target, stops the current action and sends the Panic reaction.
     */
    private void panic() {
        if (actor.dna.speed > 0) {
            panicTimer = PANIC_TIME;
            attack.targetId = 0L;
            actor.tasks.stopAction();
            actor.react(Reaction.Panic);
        }
    }

    /**
     * Nothing in this class sets active back to true, so update stays idle afterwards.
     */
    public void stop() {
        active = false;
        closestEntity = null;
        closestEntityDna = null;
    }
}
