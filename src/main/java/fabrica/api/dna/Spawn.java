package fabrica.api.dna;

/**
 * Serialized by Dna only when its SPAWN bit is set.
 */
public class Spawn {
	public short interval;
	public short range;
	public short[] dnas;
}
