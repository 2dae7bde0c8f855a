/*
 * Holds one pooled particle's motion and look. init draws offset, direction, speed, start color
 * and size from the controller's ranges, places the particle and asks the renderer for visibility,
 * returning early with active false when proximityFactor is not positive. With controller.project
 * and a target it homes on that spatial, optionally sticking to it on arrival; otherwise it flies
 * along a fixed random direction. update moves it, blends color and size from start to end across
 * controller.time and clears active once that time has passed.
 */
package fabrica.game.particle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.g3d.Renderable;
import fabrica.g3d.Spatial;

public class Particle extends Renderable
{
	/**
	 * Shared by every instance as scratch space for the yaw computation in init; it carries
	 * nothing between calls.
	 */
	private static final Vector2 scratchVector2 = new Vector2();

	public ParticleController controller;
	public boolean active;

	private final Vector3 dir = new Vector3();
	private Spatial target;
	private float emissionParticleTime;
	private Vector3 offset = new Vector3();
	private Quaternion rotationOffset;
	private float velocity;

	public void init(ParticleController ctrl, Vector3 pos, Spatial target)
	{
		this.controller = ctrl;
		this.mesh = ctrl.mesh;

		offset.x = MathUtils.random(ctrl.minOffset.x, ctrl.maxOffset.x);
		offset.y = MathUtils.random(ctrl.minOffset.y, ctrl.maxOffset.y);
		offset.z = MathUtils.random(ctrl.minOffset.z, ctrl.maxOffset.z);

		active = false;
		if (controller.project && target != null) {
			this.target = target;
			spatial.position.x = pos.x + offset.x;
			spatial.position.y = pos.y + offset.y;
			spatial.position.z = pos.z + offset.z;
			C.game.renderer.calculateVisibility(this);
			if (proximityFactor <= 0)
				return;

			if (offset == null)
				offset = new Vector3();
			dir.x = target.position.x - spatial.position.x;
			dir.y = 0;
			dir.z = target.position.z - spatial.position.z;
			// Swapping z and x makes angle() give the yaw about Y: a target straight along +x
			// yields (0, 1), 90 degrees, and one along +z yields (1, 0), 0 degrees.
			scratchVector2.set(dir.z, dir.x);
			dir.nor();

			scratchVector2.nor();
			if (rotationOffset == null)
				rotationOffset = new Quaternion();
			rotationOffset.setFromAxis(0, 1, 0, scratchVector2.angle());

			spatial.rotation.set(rotationOffset);
		}
		else {
			this.target = null;

			// Half the start size is added on each axis, so startSize 2 shifts the spawn point by
			// 1 along x, y and z.
			float hs = ctrl.startSize / 2;
			spatial.position.x = pos.x + offset.x + hs;
			spatial.position.y = pos.y + offset.y + hs;
			spatial.position.z = pos.z + offset.z + hs;
			C.game.renderer.calculateVisibility(this);
			if (proximityFactor <= 0)
				return;

			dir.x = MathUtils.random(ctrl.minDirection.x, ctrl.maxDirection.x);
			dir.y = MathUtils.random(ctrl.minDirection.y, ctrl.maxDirection.y);
			dir.z = MathUtils.random(ctrl.minDirection.z, ctrl.maxDirection.z);
		}

		color.r = ctrl.startColor.r;
		color.g = ctrl.startColor.g;
		color.b = ctrl.startColor.b;
		color.a = ctrl.startColor.a;

		emissionParticleTime = 0;

		spatial.scale.x = ctrl.startSize;
		spatial.scale.y = ctrl.startSize;
		spatial.scale.z = ctrl.startSize;

		velocity = MathUtils.random(ctrl.minSpeed, ctrl.maxSpeed);

		layer = ctrl.layer;
		spatial.updateModelMatrix();
		active = true;
	}

	public void update(float dt)
	{
		// t is taken before dt is added, so each frame shows the previous elapsed time; with time
		// 2 and elapsed 0.5, t is 0.25 and color is 75% start plus 25% end.
		float t = emissionParticleTime / controller.time;
		float st = 1 - t;
		float fadeMultiplier = 1;
		if (controller.fadeInTime > 0f && emissionParticleTime < controller.fadeInTime) {
			fadeMultiplier = emissionParticleTime / controller.fadeInTime;
		}

		if (target == null) {
			spatial.position.x += velocity * dir.x * dt;
			spatial.position.y += velocity * dir.y * dt;
			spatial.position.z += velocity * dir.z * dt;
		}
		else {
			dir.x = target.position.x - spatial.position.x;
			dir.y = target.position.y - spatial.position.y;
			dir.z = target.position.z - spatial.position.z;

			// Moves toward the target while the squared distance exceeds 0.1, about 0.32 units;
			// closer than that it stays put, snapping onto the target only when attach is set.
			if (dir.len2() > 0.1f) {
				dir.nor();
				spatial.position.x += velocity * dir.x * dt;
				spatial.position.y += velocity * dir.y * dt;
				spatial.position.z += velocity * dir.z * dt;
			}
			else if (controller.attach) {
				spatial.position.set(target.position);
				if (rotationOffset != null)
					spatial.rotation.set(target.rotation).mul(rotationOffset);
			}
		}

		color.r = controller.startColor.r * st + controller.endColor.r * t;
		color.g = controller.startColor.g * st + controller.endColor.g * t;
		color.b = controller.startColor.b * st + controller.endColor.b * t;
		color.a = (controller.startColor.a * st + controller.endColor.a * t) * fadeMultiplier;

		spatial.scale.x = controller.startSize * st + controller.endSize * t;
		spatial.scale.y = spatial.scale.x;
		spatial.scale.z = spatial.scale.x;

		emissionParticleTime += dt;

		active = emissionParticleTime <= controller.time;

		// The model matrix and light are refreshed only for live particles the renderer accepts
		// this frame; a lightRange of zero adds no light.
		if (active && C.game.renderer.draw(this)) {
			spatial.updateModelMatrixOnly();
			if (controller.lightRange > 0f) {
				C.context.environment.lights.add(spatial.position.x, spatial.position.z, controller.lightRange, color);
			}
		}
	}
}
