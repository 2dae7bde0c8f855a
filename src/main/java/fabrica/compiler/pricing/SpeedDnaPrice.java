package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class SpeedDnaPrice implements DnaAttributePrice
{
	private final float factor = 10.0f;
	
	@Override
	public float calculate(Dna dna)
	{
		// Each unit of speed adds 10 to the value; speed 3 adds 30.
		return dna.speed * factor;
	}
}
