package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class EnergyDnaPrice implements DnaAttributePrice
{
	private final float factor = 0.5f;
	
	@Override
	public float calculate(Dna dna)
	{
		// Each point of energy adds 0.5 to the value; energy 100 adds 50.
		return dna.energy * factor;
	}
}
