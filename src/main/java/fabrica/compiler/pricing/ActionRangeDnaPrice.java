/*
 * Adds 10 price points per unit of action range, e.g. range 3 contributes 30.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class ActionRangeDnaPrice implements DnaAttributePrice
{
	private final float factor = 10.0f;
	
	@Override
	public float calculate(Dna dna)
	{
		return dna.actionRange * factor;
	}
}
