package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class AbundanceDnaPrice implements DnaAttributePrice
{
	private final float factor = -1.0f;
	
	@Override
	public float calculate(Dna dna)
	{
		// The negative factor makes common things cheaper: abundance 20 subtracts 20.
		return dna.abundance * factor;
	}
}
