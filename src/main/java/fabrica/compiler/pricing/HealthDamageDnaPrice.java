/*
 * Thrown items (equip None) cost damage × explosion range × 0.5. Others cost (damage × 0.6 +
 * damage / rate) × 10, e.g. damage 20 and rate 2 give 220.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;
import fabrica.api.type.EquipType;

public class HealthDamageDnaPrice implements DnaAttributePrice
{
	private final float factor = 10.0f;
	private final float throwFactor = 0.5f;
	
	@Override
	public float calculate(Dna dna)
	{
		return dna.equip == EquipType.None ? dna.healthDamage * dna.explosionRange * throwFactor : (dna.healthDamage * 0.6f + dna.healthDamage / dna.rate) * factor;
	}
}
