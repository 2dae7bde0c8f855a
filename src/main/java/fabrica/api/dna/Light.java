package fabrica.api.dna;

/**
 * Serialized by Dna only when its LIGHT bit is set.
 */
public class Light {
	public float range;
	public float r;
	public float g;
	public float b;
}
