package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class DefenseDnaPrice implements DnaAttributePrice
{
	private final float factor = 10.0f;
	
	@Override
	public float calculate(Dna dna)
	{
		// Each point of defense adds 10 to the value; defense 2 adds 20.
		return dna.defense * factor;
	}
}
