/*
 * Fixed-capacity pools of lights and shadows gathered for one frame. Capacities and world bounds
 * are chosen once from the device power setting, and every slot is preallocated. add and addShadow
 * write into the next free slot, and clear resets the counts so the next frame reuses the same
 * objects.
 */
package fabrica.game.light;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.Settings;

public class LightMap {
	
	public static final int HALF_SIZE = 256;
	/**
	 * SIZE is 512.
	 */
	public static final int SIZE = HALF_SIZE * 2;
	
	public final Color ambientColor = new Color();
	public final float bounds, halfBounds, scale;
	public final Light[] lights;
	public final Light[] shadows;
	public int lightCount, shadowCount;
	public float originX, originY, size;
	
	public LightMap() {
		boolean highEnd = C.settings.devicePower == Settings.DevicePower.HighEnd;
		bounds = highEnd ? 60 : 40;
		halfBounds = bounds / 2;
		// Maps world units to map pixels: 512/60 ≈ 8.53 on high-end devices, otherwise 512/40 =
		// 12.8.
		scale = SIZE / bounds;
		lights = new Light[highEnd ?  200 : 100];
		for (int i = 0; i < lights.length; i++)
			lights[i] = new Light();
		shadows = new Light[highEnd ?  600 : 300];
		for (int i = 0; i < shadows.length; i++)
			shadows[i] = new Light();
	}

	public void add(float x, float y, float range) {
		add(x, y, range, 1, 1, 1);
	}

	public void add(float x, float y, float range, Color color) {
		add(x, y, range, color.r, color.g, color.b);
	}

	public void add(float x, float y, float range, float r, float g, float b) {
		// A full pool drops the light silently; !(range > 0) also rejects NaN.
		if (lightCount >= lights.length || !(range > 0)) return;
		Light light = lights[lightCount];
		light.x = x;
		light.y = y;
		light.range = range * 5;
		light.r = r;
		light.g = g;
		light.b = b;
		lightCount++;
	}

	public void addShadow(float x, float y, float range) {
		if (shadowCount >= shadows.length) return;
		Light light = shadows[shadowCount];
		light.x = x;
		light.y = y;
		light.range = range * 3;
		light.r = 0;
		light.g = 0;
		light.b = 0;
		shadowCount++;
	}
	
	public void setOrigin(float x, float y) {
		// The origin is the lower corner of a square centred on the point, so with high-end
		// bounds, setOrigin(100, 100) gives 70, 70.
		originX = x - halfBounds;
		originY = y - halfBounds;
	}

	public void clear() {
		lightCount = 0;
		shadowCount = 0;
	}
}
