/*
 * Holds a single short energy cost, ranging from -32768 to 32767.
 */
package fabrica.api.dna;

public class Disassemble {
	public short energyCost;
}
