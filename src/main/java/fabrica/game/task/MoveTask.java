package fabrica.game.task;

import com.badlogic.gdx.math.Vector2;

import fabrica.game.S;
import fabrica.game.terrain.Path;
import fabrica.game.terrain.Step;
import fabrica.game.world.Entity;
import fabrica.utils.Log;

/** Moves an entity towards a target location, either straight or along a collision-aware path. */
public class MoveTask {
	private static final float MAX_DST = 2f;

	private boolean active;
	private boolean targetChanged;
	private final Entity actor;
	private float targetX, targetY;
	private int lastGridX, lastGridY;
	private boolean cancelActions;
	private final Vector2 startPos = new Vector2(), nextStepPos = new Vector2();
	private float nextStepTime, stepTime;
	private float speed;
	private byte groundDensity;
	private long lastEnergyDepletedTime;
	private boolean collide;
	private final Path path;
	public boolean debug;

	public MoveTask (Entity actor) {
		this.actor = actor;

		path = new Path();
	}

	public void start (float targetX, float targetY, boolean cancelActions, boolean useCollision) {
		collide = useCollision;

		if (targetX >= actor.world.size) {
			targetX = actor.world.size - 1;
		}
		if (targetY >= actor.world.size) {
			targetY = actor.world.size - 1;
		}

		if (targetY < 0) {
			targetY = 0;
		}
		if (targetX < 0) {
			targetX = 0;
		}

		this.targetX = targetX;
		this.targetY = targetY;

		targetChanged = true;

		// whether running actions get cancelled once the move starts
		this.cancelActions = cancelActions;

		// remember the current tile
		lastGridX = (int)actor.pos.x;
		lastGridY = (int)actor.pos.y;

		active = true;
		collide = useCollision;
	}

	public boolean isActive () {
		return active;
	}

	private void updateTarget () {
		// set up flags and timing
		targetChanged = false;

		nextStepTime = 0;
		stepTime = 0;

		// we are moving, remove actions
		if (cancelActions) {
			actor.tasks.stopAction();
		}

		speed = actor.dna.speed;
		if (speed <= 0) {
			if (Log.verbose) { Log.e("MoveTask: " + actor + " speed is " + speed); }
			// we aren't supposed to move, speed 0 or lower?
			active = false;
		} else {
			if (collide) {
				final int tx = (int)targetX, ty = (int)targetY;

				boolean found = actor.world.terrain.findDirectPathWithCollision(
					actor.dna, (int)actor.state.x, (int)actor.state.y, tx, ty, 20, path
				);

				if (debug) {
					System.out.println("found: " + found + " x " + actor.state.x + " y " + actor.state.y + " tx: " + tx + " ty: " + ty);
					System.out.println(printTerrain(actor));
				}

				if (found && path.size > 1) {
					calculateNextStep();
				} else {
					// no usable path to the target
					stop();
				}
			} else {
				// move straight to the target
				groundDensity = -1;
				calculateMovement();
			}

			stepTime = S.config.lag;
		}
	}

	/** Calculates a straight movement to targetX/Y from the actor's current pos, with the speed given by the density of the
	 * current tile. */
	private void calculateMovement () {
		if (!actor.world.terrain.isValid(actor.pos.x, actor.pos.y)) {
			// off terrain: stop moving
			stop();
		} else {
			byte density = actor.world.terrain.getDensity(actor.pos.x, actor.pos.y);

			if (groundDensity != density) {
				groundDensity = density;

				// tile speed = base speed - base speed * density
				speed = actor.dna.speed * ((100 - groundDensity) / (float)100);
				if (speed <= 0) {
					// impassable density: fall back to base speed
					speed = actor.dna.speed;
				}

				nextStepPos.set(targetX, targetY);
				final float dst = actor.pos.dst(nextStepPos);

				// otherwise we are already at our destination
				if (dst > 0) {
					nextStepTime = dst / speed;
					stepTime = 0;
					startPos.set(actor.pos);
					// reset lerping origin & send new move state to notify close connections
					actor.state.setMotionState(nextStepPos.x, nextStepPos.y, nextStepTime, speed);
				} else {
					// standing still
					active = false;
					return;
				}
			} // else keep walking with the speed already calculated for this density
			active = true;
		}
	}

	/** Advances to the next step of the path, or stops when the path is exhausted. */
	private void calculateNextStep () {
		if (path.size > 0) {
			Step nextStep = path.poll();

			float dx = nextStep.x + 0.5f - actor.pos.x, dy = nextStep.y + 0.5f - actor.pos.y;
			float length = (float)Math.sqrt(dx * dx + dy * dy);

			if (length <= 0) {
				if (Log.verbose) { Log.e(actor + " nextStep length <= 0.0"); }
				// zero-length step: move on to the next one
				stepTime = nextStepTime;
			} else {
				speed = actor.dna.speed * ((100 - nextStep.density) / (float)100);
				if (speed <= 0) {
					// impassable density: crawl at minimal speed
					speed = 0.1f;
				}

				nextStepTime = length / speed;

				if (nextStepTime <= 0.1f) {
					// step too short to animate
					stepTime = nextStepTime;
				} else {
					// reset lerping origin & send new move state to notify close connections
					nextStepPos.set(nextStep.x + 0.5f, nextStep.y + 0.5f);
					stepTime = 0;
					startPos.set(actor.pos);
					actor.state.setMotionState(nextStepPos.x, nextStepPos.y, nextStepTime, speed);
					active = true;
				}
			}
		} else {
			// path exhausted
			actor.state.setMotionState(actor.pos.x, actor.pos.y, 0.1f, 1f);
			actor.state.x = actor.pos.x;
			actor.state.y = actor.pos.y;

			stop();
		}
	}

	public void stop () {
		active = false;

		// clear the motion state flag
		actor.state.removeState((byte)16);
	}

	public void update (float dt) {
		if (active) {
			// re-determine move parameters
			if (targetChanged) {
				updateTarget();
			}

			// lerp to reported location
			if (stepTime < nextStepTime) {
				actor.pos.set(startPos);
				actor.pos.lerp(nextStepPos, stepTime / nextStepTime);
				stepTime += dt;
			} else {
				// time for the next step
				if (collide) {
					calculateNextStep();
				} else {
					// that's all folks
					active = false;
					actor.pos.set(targetX, targetY);
					actor.state.x = actor.pos.x;
					actor.state.y = actor.pos.y;
				}
			}

			final int newGridX = (int)actor.pos.x, newGridY = (int)actor.pos.y;

			// tile changed
			if (newGridX != lastGridX || newGridY != lastGridY) {
				// check that the new location is valid before applying it
				if (!actor.world.terrain.isValidLocation(actor.dna, (int)actor.pos.x, (int)actor.pos.y, actor.state.rotation, true)) {
					// reset pos and calc new points
					actor.pos.x = actor.state.x;
					actor.pos.y = actor.state.y;
					updateTarget();
				} else {
					// deplete energy while moving
					if (actor.session != null && System.currentTimeMillis() - lastEnergyDepletedTime > 1500) {
						lastEnergyDepletedTime = System.currentTimeMillis();
						actor.state.energy--;
						actor.state.setLifeStateModified();
					}

					actor.state.setPositionState((int)actor.pos.x, (int)actor.pos.y);

					// tell the world we moved
					actor.world.updateQuadTree(actor);

					if (collide) {
						// entered an impassable tile, so recalculate the path
						if (actor.world.terrain.getDensity(newGridX, newGridY) >= 100) {
							updateTarget();
						}
					} else {
						// density may have changed, so recalculate the speed
						calculateMovement();
					}

					// keep new positions
					lastGridX = newGridX;
					lastGridY = newGridY;

					// notify
					if (actor.session != null) {
						actor.state.setPositionState(actor.pos.x, actor.pos.y);
					}
				}
			}
		}
	}

	private String printTerrain (Entity around) {
		StringBuilder sb = new StringBuilder("\n");

		for (int i = -10; i < 10; i++) {
			for (int j = -10; j < 10; j++) {
				int x = (int)(around.state.x + j), y = (int)(around.state.y + i);

				if (x == (int)(around.state.x) && y == (int)(around.state.y)) {
					sb.append(" @ ");
				} else if (x == (int)(targetX) && y == (int)(targetY)) {
					sb.append(" # ");
				} else {
					boolean onPath = false;
					for (int k = 0; k < path.size; k++) {
						if (path.items[k].x == x && path.items[k].y == y) {
							onPath = true;
							sb.append(" * ");
						}
					}

					if (!onPath) {
						sb.append(around.world.terrain.getDensity(x, y) == 100 ? " X " : " _ ");
					}
				}
			}
			sb.append("\n");
		}

		return sb.toString();
	}
}
