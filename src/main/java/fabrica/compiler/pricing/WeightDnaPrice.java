package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class WeightDnaPrice implements DnaAttributePrice
{
	private final float factor = -1.0f;
	
	@Override
	public float calculate(Dna dna)
	{
		// The negative factor makes heavy things cheaper: weight 5 subtracts 5.
		return dna.weight * factor;
	}
}
