/*
 * Wave settings a Dna carries when its WAVE option bit is set.
 */
package fabrica.api.dna;

public class Wave {
	public short min;
	public short max;
	public float qualityProgression;
	public byte abundance;
	public boolean boss;
}
