package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class MaxWeightDnaPrice implements DnaAttributePrice
{
	private final float factor = 1.0f;
	
	@Override
	public float calculate(Dna dna)
	{
		// Carrying capacity adds its value; a backpack of 50 adds 50.
		return dna.maxWeight * factor;
	}
}
