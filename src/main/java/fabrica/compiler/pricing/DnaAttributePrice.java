package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

/**
 * One attribute's share of a DNA's value; DnaPrice sums the shares of all attributes.
 */
public interface DnaAttributePrice
{
	float calculate(Dna dna);
}
