package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class EnergyHealDnaPrice implements DnaAttributePrice
{
	private final float factor = 30.0f;
	
	@Override
	public float calculate(Dna dna)
	{
		// Energy heal per rate divided by 30, like HealthHealDnaPrice.
		return (dna.energyHeal / dna.rate) / factor;
	}
}
