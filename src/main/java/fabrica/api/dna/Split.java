package fabrica.api.dna;

/**
 * Serialized by Dna only when its SPLIT bit is set. amountsAndDnas holds pairs: amount, dna id.
 */
public class Split {
	public byte random;
	public short range;
	public short[] amountsAndDnas;
}
