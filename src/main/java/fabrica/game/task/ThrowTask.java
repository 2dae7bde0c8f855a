/*
 * Throws an equipped item at a target, with one class playing two roles selected by the thrown
 * flag. In the thrower role, onStart checks the held item and target, and onUpdate drops one item
 * from the stack, re-equips a same-dna replacement from the backpack, and starts a ThrowTask on
 * the dropped entity before ending. In the projectile role, onStart derives a flight time from
 * distance at a fixed speed, and onUpdateRange moves the item toward the target each tick. On
 * arrival, onUpdate deals direct or explosive damage through the thrower, credits kills, then
 * morphs, deactivates or wears down the item.
 */
package fabrica.game.task;

import com.badlogic.gdx.math.Vector2;

import fabrica.api.action.Attack;
import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.Group;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.utils.CombatUtils;
import fabrica.utils.Log;

public class ThrowTask extends ActionTask<Attack> {
    //Default settings
    private final Vector2 startPos;
    /**
     * Own copy filled by onPrepare, so later changes to the caller's Attack do not affect it; the
     * same object is handed to the projectile task.
     */
    private final Attack data;
    //Run state
    private float stepTime;
    /**
     * Flight duration in seconds, distance divided by speed; stepTime counts up toward it.
     */
    private float nextStepTime;
    private Entity target;
    //throwable modifier
    private EntityData modifier;
    //projectile state
    private boolean thrown;
    /**
     * Entity credited with damage and kills; set only in the projectile role.
     */
    private Entity thrower;

    public ThrowTask(Entity actor) {
        super(actor);
        this.startPos = new Vector2();
        this.data = new Attack();
    }

    /**
     * Clears thrown so onStart and the update methods take the thrower path.
     */
    public void start(Attack data) {
        super.start(data);
        this.thrown = false;
    }

    /**
     * Called on the dropped entity's own ThrowTask; marks it as a projectile with this thrower.
     */
    private void startAsProjectile(Attack data, Entity thrower) {
        super.start(data);
        this.thrower = thrower;
        this.thrown = true;
    }

    /**
     * Refuses while already active so a running throw's data is not overwritten; otherwise copies
     * the request.
     */
    protected boolean onPrepare(Attack data) {
        boolean canStart;
        if (this.active) {
            canStart = false;
        } else {
            this.data.copyFrom(data);
            canStart = true;
        }
        return canStart;
    }

    public boolean onStart() {
        boolean canStart = false;
        if (this.thrown) {
            this.target = actor.world.getEntity(data.targetId);
            if (this.target != null) {
                final float speed = 15f;
                this.stepTime = 0f;
                // At speed 15, a target 30 units away gives a flight time of 2 seconds.
                this.nextStepTime = this.actor.pos.dst(this.target.pos) / speed;
                this.startPos.set(actor.pos);
                // Records destination, duration and speed on the item's state; the impact step and
                // onDispose remove state 16 again.
                actor.state.setMotionState(this.target.pos.x, this.target.pos.y, this.nextStepTime, speed);
                canStart = true;
                if (Log.verbose) {
                    Log.v(this.actor + " thrown at " + this.target + " nextStepTime=" + this.nextStepTime);
                }
            }
        } else {
            //Check modifier
            this.modifier = this.actor.state.findItemById(data.modifierId);
            // If the actor's own state lacks the item, the throw does not start.
            if (this.modifier != null) {
                //Check target
                target = actor.world.getEntity(data.targetId);
                if (target != null) {
                    if (this.actor.canModify(target)) {
                        //Start
                        canStart = true;
                    } else {
                        // The throw is refused whenever canModify fails, but the SafeArea denial
                        // is sent only when both entities have sessions.
                        if (this.actor.session != null && this.target.session != null) {
                            this.actor.deny(Denial.SafeArea);
                        }
                    }
                }
            }
        }
        return canStart;
    }

    /**
     * Returns false while the projectile is still flying, which holds off impact; the thrower role
     * always reports in range.
     */
    protected boolean onUpdateRange(float dt) {
        boolean inRange = true;
        if (this.thrown) {
            if (stepTime < this.nextStepTime) {
                //Lerp position
                this.actor.pos.set(startPos);
                // Position is recomputed from startPos toward the target's current position, so it
                // follows a moving target. stepTime grows at 0.75 of real time, so a 2 s flight
                // takes about 2.67 s of ticks.
                this.actor.pos.lerp(this.target.pos, stepTime / this.nextStepTime);
                stepTime += 0.75f * dt;
                inRange = false;
            }
        }
        return inRange;
    }

    public boolean onUpdate(float dt, boolean inRange) {
        boolean running;
        // A missing, inactive or dead target ends the task in either role without dealing damage.
        if (this.target == null || !this.target.isActive() || this.target.state.health <= 0f) {
            //Stop task
            running = false;
        } else if (this.thrown) {
            if (inRange) {
                // Arrival also needs the item within 0.5 of the target's current position;
                // otherwise the task ends without impact.
                if (this.actor.inRange(this.target.pos.x, this.target.pos.y, 0.5f)) {
                    //Impact on target or explosion
                    if (actor.dna.explosionRange > 0) {
                        thrower.causeRangedDamage(actor.pos,
                                actor.state,
                                actor.dna,
                                actor.dna.explosionRange,
                                CombatUtils.getExplosionType(actor.dna), 1f);
                    } else {
                        thrower.causeDamageOn(actor.state, target, 1f, false);
                    }
                    //Trigger target kill
                    if (this.target.state.health <= 0f) {
                        // Negative health is clamped to zero before the kill is credited to the
                        // thrower.
                        this.target.state.health = 0f;
                        thrower.trigger(ObjectiveTriggerType.Kill, this.target.dna, 1);
                    }
                    //Set impact position
                    this.actor.state.setPositionState(target.pos.x, target.pos.y);
                    //Remove motion state from thrown entity
                    this.actor.state.removeState((byte) 16);
                    // After impact the item either becomes its impact dna, disappears if
                    // explosive, or stays at the target with reduced quality. For example, quality
                    // 0.1 minus a cost of 0.25 is floored to 0.
                    if (this.actor.dna.impactDna > 0) {
                        //Morph in effect or mark as inactive
                        actor.morph(DnaMap.get(this.actor.dna.impactDna), true);
                    } else if (actor.dna.explosionRange > 0) {
                        //React 'thrown explosive'
                        if (Group.hasGroup(actor.dna.group, Group.Firearm)) {
                            this.target.react(Reaction.Explode);
                        }
                        //Released explosive must be removed even if it has no impact dna code
                        this.actor.setActive(false);
                    } else {
                        //Thrown item lost some quality
                        this.actor.state.quality -= actor.dna.qualityCost;
                        if (actor.state.quality < 0f) {
                            actor.state.quality = 0f;
                        }
                        actor.state.setCreationStateModified();
                    }
                }
                //Complete task
                running = false;
            } else {
                //Keep flying
                running = true;
            }
        } else {
            //Prepare for flying
            byte slot = this.modifier.equippedAt;
            //Remove one item from stack
            Entity thrownEntity = this.actor.drop(this.modifier, true);
            if (this.actor.backpack != null) {
                //Reequip new item with same dna in same slot if in backpack
                EntityData newThrowable = this.actor.backpack.findItemByDnaId(this.modifier.dnaId);
                // Only a same-dna backpack item that is not equipped is moved into the actor's
                // state and equipped.
                if (newThrowable != null && newThrowable.equippedAt == 0) {
                    this.actor.backpack.removeChild(newThrowable.id);
                    this.actor.state.addChild(newThrowable);
                    this.actor.equipAtSlot(newThrowable, slot);
                }
            }
            this.actor.updateContainer(true);
            //React actor 'throw'
            this.actor.react(Reaction.Throw);
            //Start projectile task on thrown item
            ThrowTask projectileTask = thrownEntity.tasks.throwTask();
            // The projectile reuses this task's Attack, so it aims at the same targetId, with this
            // actor as thrower.
            projectileTask.startAsProjectile(this.data, this.actor);
            //Set position
            thrownEntity.pos.set(this.actor.pos);
            //Refresh sessions to draw thrown entity
            this.actor.world.refreshSessions();
            //Thrown item does not run this task, just init the settings
            running = false;
        }
        return running;
    }

    /**
     * Removes states 16 and 32 and drops references, so a disposed task keeps neither target nor
     * thrower.
     */
    public void onDispose() {
        this.actor.state.removeState((byte) 16);
        this.actor.state.removeState((byte) 32);
        this.target = null;
        this.thrower = null;
    }
}
