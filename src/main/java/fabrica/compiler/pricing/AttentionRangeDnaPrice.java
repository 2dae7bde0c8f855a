/*
 * Lowers the price by 4 per unit of attention range, e.g. range 5 contributes -20.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class AttentionRangeDnaPrice implements DnaAttributePrice
{
	private final float factor = -4.0f;
	
	@Override
	public float calculate(Dna dna)
	{
		return dna.attentionRange * factor;
	}
}
