/*
 * Morph settings carried by a Dna when its MORPH option bit is set.
 */
package fabrica.api.dna;

public class Morph {
	public short delay;
	public byte startHour;
	public byte endHour;
	public short[] dnas;
}
