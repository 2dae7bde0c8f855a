package fabrica.api.dna;

/**
 * One entry of Dna.createWith: amount of each of the dnas made along with the entity.
 */
public class CreateWith {
	public byte amount;
	public boolean always;
	public short[] dnas;
}
