/*
 * Pairs a long group with a byte percent, whose range is -128 to 127.
 */
package fabrica.api.dna;

public class DamageModifier {
	public long group;
	public byte percent;
	
	public DamageModifier() {		
	}
	
	public DamageModifier(long group,byte percent) {
		this.group = group;
		this.percent = percent;
	}
}
