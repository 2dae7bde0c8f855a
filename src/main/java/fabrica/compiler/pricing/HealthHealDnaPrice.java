/*
 * Healing per unit of rate, divided by 30; e.g. heal 60 and rate 2 give 1.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class HealthHealDnaPrice implements DnaAttributePrice
{
	private final float factor = 30.0f;
	
	@Override
	public float calculate(Dna dna)
	{
		return (dna.healthHeal / dna.rate) / factor;
	}
}
