/*
 * Pools particles: emit looks up a named controller and initializes controller.amount particles at
 * a position unless the pool already holds the device cap, 50 on low-end and 100 otherwise; update
 * advances every pooled particle and frees those that turn inactive.
 */
package fabrica.game.particle;

import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.Settings;
import fabrica.assets.Assets;
import fabrica.g3d.Spatial;
import fabrica.utils.Log;
import fabrica.utils.Pool;

public class Particles extends Pool<Particle>
{
	private static final int HI_MAX_PARTICLES = 100;
	private static final int LOW_MAX_PARTICLES = 50;

	@Override
	protected Particle[] createArray(int size)
	{
		return new Particle[size];
	}

	@Override
	protected Particle create()
	{
		return new Particle();
	}

	public void emit(String type, Vector3 pos) {
		emit(type, pos, null);
	}

	public void emit(String type, Vector3 pos, Spatial target)
	{
		// The cap is tested once per call, so size 95 with amount 10 still reaches 105 on a
		// high-end device.
		if (size >= (C.settings.devicePower == Settings.DevicePower.LowEnd ? LOW_MAX_PARTICLES : HI_MAX_PARTICLES)) {
			return;
		}

		ParticleController controller = (ParticleController) Assets.components.get(type);
		if (controller == null) {
			Log.e("Particle effect not found: " + type);
			return;
		}

		for (int i = 0; i < controller.amount; i++) {
			Particle particle = alloc();
			particle.init(controller, pos, target);
		}
	}

	public void update(float dt)
	{
		for (int i = 0; i < size; i++) {
			Particle particle = items[i];
			if (particle == null)
				continue;
			particle.update(dt);
			if (!particle.active) {
				free(i);
				i--;
			}
		}
	}
}
