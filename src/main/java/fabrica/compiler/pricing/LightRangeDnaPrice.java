package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class LightRangeDnaPrice implements DnaAttributePrice
{
	private final float factor = 5.0f;
	
	@Override
	public float calculate(Dna dna)
	{
		// Only DNAs that give light: range 4 adds 20.
		return dna.light == null ? 0 : dna.light.range * factor;
	}
}
