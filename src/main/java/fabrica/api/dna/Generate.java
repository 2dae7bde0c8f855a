package fabrica.api.dna;

/**
 * Serialized by Dna only when its GENERATE bit is set.
 */
public class Generate {
	public short interval;
	public boolean always;
	public short[] dnas;
}
