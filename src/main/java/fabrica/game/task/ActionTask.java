/*
 * Base for entity actions that first bring the actor within range of a point or another entity,
 * then run a subclass step each tick. start passes the data to onPrepare and registers the task
 * with the actor; update then calls onStart once, and while active runs onUpdateRange followed by
 * onUpdate, whose result decides whether the task keeps running.
 */
package fabrica.game.task;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import fabrica.api.action.Reaction;
import fabrica.game.utils.VectorUtils;
import fabrica.game.world.Entity;
import fabrica.network.Message;
import fabrica.utils.Log;

public abstract class ActionTask <T extends Message> {

	protected final Entity actor;

	/**
	 * Extra slack added to actionRange in the range test: 0.2 for plain points, half the target's
	 * bound radius when chasing.
	 */
	protected float boundsRange;
	protected float actionRange;

	protected boolean active;
	/**
	 * Set by start and cleared by the next update, so onStart runs once per start.
	 */
	private boolean starting;
	private float chaseTargetTimer;
	private Entity chaseTarget;
	private boolean targetPosChanged;

	protected final Vector2 targetPos = new Vector2();
	/**
	 * Offset added to every target position until randomized again; moveTo and chase do not reset
	 * it.
	 */
	private final Vector2 randomPos = new Vector2();
	
	private final VectorUtils vectorUtils = new VectorUtils();

	public boolean isStarting() {
		return starting;
	}
	
	public ActionTask(Entity entity) {
		this.actor = entity;
		this.actionRange = entity.dna.actionRange;
	}

	protected void moveTo(float x, float y) {
		this.boundsRange = 0.2f;
		this.chaseTarget = null;
		this.setTargetPos(x, y);
	}

	protected void moveTo(Vector2 vector) {
		this.moveTo(vector.x, vector.y);
	}

	protected void chase(Entity entity) {
		this.boundsRange = entity.boundRadius / 2f;
		// Targets with no speed cannot move, so their position is taken once and never refreshed.
		if (entity.dna.speed > 0) {
			this.chaseTarget = entity;
		} else {
			this.chaseTarget = null;
		}
		this.setTargetPos(entity.pos.x, entity.pos.y);
	}

	protected void randomizeTargetPos(float range) {
		this.randomPos.x = MathUtils.random(-range, range);
		this.randomPos.y = MathUtils.random(-range, range);
	}
	
	private void setTargetPos(float tx, float ty) {
		// The target plus randomPos is passed to near with 0.8 of actionRange, the result lands in
		// targetPos, and the flag tells onUpdateRange a new move may be needed.
		this.vectorUtils.near(this.actor.pos, tx + this.randomPos.x, ty + this.randomPos.y, this.actionRange*0.8f, this.targetPos);
		this.targetPosChanged = true;
	}

	public boolean update(float dt) {
		if (this.actor.isDead() && !this.isEnabledOnDeath()) {
			this.actor.react(Reaction.Denied);
			Log.v(this.actor + " task cancelled because entity is dead: " + this.getClass().getSimpleName());
			this.active = false;
			
		} else {
			
			if (this.starting) {
				this.starting = false;
				// Reread on each start, so dna changes since construction apply.
				this.actionRange = this.actor.dna.actionRange;
				this.active = this.onStart();
				if (!this.active) {
					this.actor.react(Reaction.Denied);
					if (Log.verbose) Log.v(this.actor + " task didn't initialize " + this.getClass().getSimpleName());
				}
			}

			if (this.active) {
				boolean inRange = this.onUpdateRange(dt);
				this.active = this.onUpdate(dt, inRange);
			}
		}
		return this.active;
	}

	protected boolean onUpdateRange(float dt) {

		if (this.chaseTarget != null) {

			// Refresh the chased target's position once per second
			this.chaseTargetTimer += dt;
			if (this.chaseTargetTimer > 1f) {
				this.chaseTargetTimer = 0;
				this.setTargetPos(this.chaseTarget.pos.x, this.chaseTarget.pos.y);
			}
		}

		// Check if we're already near the objective or need to move closer
		boolean inRange = this.actor.inRadius(this.targetPos.x, this.targetPos.y, this.actionRange+this.boundsRange);
		// Only mobile actors without a session get a move task, and clearing the flag issues it
		// once per new target position rather than every tick.
		if (this.actor.dna.speed > 0 && !inRange && this.targetPosChanged) {
			this.targetPosChanged = false;
			if (this.actor.session == null) {
				this.actor.tasks.moveTask().start(this.targetPos.x, this.targetPos.y, false, true);
			}
		}
		return inRange;
	}

	public void start(T data) {
		this.starting = true;
		this.onPrepare(data);
		this.actor.tasks.addAction(this);
	}

	public void dispose() {
		this.onDispose();
		this.chaseTarget = null;
		this.active = false;
	}

	/** Override to specify if task can run after the Actor's death */
	protected boolean isEnabledOnDeath() {
		return false;
	}

	protected abstract void onDispose();

	protected abstract boolean onPrepare(T data);

	protected abstract boolean onUpdate(float dt, boolean inRange);

	protected abstract boolean onStart();
}
