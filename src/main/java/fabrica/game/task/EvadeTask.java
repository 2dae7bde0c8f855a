/*
 * Keeps an actor away from the entity whose id arrives in an EntityState, and makes it strike back
 * when it is cornered. onPrepare calls onStart at once, and onStart sets rateTimer above the
 * 3-second period so the first onUpdate acts without waiting. Each period, while the target stays
 * within view range, the actor either starts an attack task, which ends this task, or starts a
 * move task to a point away from the target.
 */
package fabrica.game.task;

import com.badlogic.gdx.math.MathUtils;

import fabrica.api.action.Attack;
import fabrica.api.message.EntityState;
import fabrica.api.world.TerrainDna;
import fabrica.game.world.Entity;

public class EvadeTask extends ActionTask<EntityState> {

	private final Attack attack = new Attack();
	private Entity target;
	private EntityState data;
	float rateTimer;

	public EvadeTask(Entity actor) {
		super(actor);
	}

	@Override
	protected boolean onPrepare(EntityState data) {
		this.data = data;
		onStart();
		return true;
	}

	@Override
	public boolean onStart() {

		target = actor.world.getEntity(data.id);
		rateTimer = 5.0F;

		// nothing to evade
		if (target == null) {
			return false;
		} else {
			// In range means within actionRange plus twice the target's bound radius, as tested by
			// onUpdateRange.
			boundsRange = target.boundRadius * 2;
			actionRange = actor.dna.actionRange;
			// Clearing the id lets attackClosestEntity start an attack even when an earlier run
			// already attacked this same target.
			attack.targetId = 0;
		}
		return true;
	}

	@Override
	protected boolean onUpdateRange(float dt) {
		if (target == null) {
			return false;
		} else {
			return actor.inRadius(target.pos.x, target.pos.y, actionRange + boundsRange);
		}
	}

	@Override
	protected boolean onUpdate(float dt, boolean inRange) {
		if (target.isActive()) {
			rateTimer += dt;
			if (rateTimer > 3) {
				rateTimer = 0;
				if (actor.inRange(target, actor.dna.viewRange)) {
					if (inRange && actor.canAttack(target)) {
						attackClosestEntity(target);
						return false;
					} else {
						float dx = actor.pos.x - target.pos.x;
						float dy = actor.pos.y - target.pos.y;
						// dst is the rounded squared distance. Below 1 the actor sits on the
						// target, so the random jump of up to 5 cells in the else branch is used
						// instead.
						float dst = Math.round(dx * dx + dy * dy);
						int tx, ty;
						if (dst >= 1) {
							// Up to four points are tried, with a spread that shrinks each time:
							// i=4 gives a step factor of 5..12 and i=1 gives 2..3. The first point
							// inside the world border whose surface is 0, or shares a bit with the
							// actor's mobility, is taken.
							for (int i = 4; i > 0; i--) {
								tx = (int) (actor.pos.x + MathUtils.random(i + 1, i * 3) * dx / dst);
								ty = (int) (actor.pos.y + MathUtils.random(i + 1, i * 3) * dy / dst);
								if (tx > 0 && tx < actor.world.size - 1 && ty > 0 && ty < actor.world.size - 1) {
									TerrainDna t = actor.world.terrain.getTerrainDna(tx, ty);
									if(t.surface>0){
										if ((actor.dna.mobility & t.surface) != 0) {
											actor.tasks.moveTask().start(tx, ty, false, true);
											break;
										}												
									}else{
										actor.tasks.moveTask().start(tx, ty, false, true);
										break;										
									}
								}

							}
						} else {
							tx = (int) (actor.pos.x + MathUtils.random(-5, 5));
							ty = (int) (actor.pos.y + MathUtils.random(-5, 5));
							if (tx > 0 && tx < actor.world.size - 1 && ty > 0 && ty < actor.world.size - 1) {
								TerrainDna t = actor.world.terrain.getTerrainDna(tx, ty);
								if(t.surface>0){
									if ((actor.dna.mobility & t.surface) != 0) {
										actor.tasks.moveTask().start(tx, ty, false, true);
									}
								}else{
									actor.tasks.moveTask().start(tx, ty, false, true);
								}
							}
						}
						return true;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * An attack task starts only when the target id changes. It uses the right-hand item as
	 * modifier, else the left-hand item, else the actor itself.
	 */
	private void attackClosestEntity(Entity closestEntity) {
		if (attack.targetId != closestEntity.id) {
			attack.targetId = closestEntity.id;
			if (actor.equipRightHand != null) {
				attack.modifierId = actor.equipRightHand.id;
			} else if (actor.equipLeftHand != null) {
				attack.modifierId = actor.equipLeftHand.id;
			} else {
				attack.modifierId = actor.id;
			}
			actor.tasks.attackTask().start(attack);
		}
	}

	@Override
	protected void onDispose() {
		target = null;
	}
}
