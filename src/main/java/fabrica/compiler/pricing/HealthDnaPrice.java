package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class HealthDnaPrice implements DnaAttributePrice
{
	private final float factor = 0.5f;
	
	@Override
	public float calculate(Dna dna)
	{
		// Each point of health adds 0.5 to the value; health 100 adds 50.
		return dna.health * factor;
	}
}
