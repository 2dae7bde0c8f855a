package fabrica.game.light;

/**
 * One pooled light or shadow of the LightMap: a disc at (x, y) on the ground plane.
 */
public class Light {
	public float x, y, range;
	public float r, g, b;
}
