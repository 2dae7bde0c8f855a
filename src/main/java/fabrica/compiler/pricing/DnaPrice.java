/*
 * Prices a Dna. The constructor sums the contributions of thirteen attribute pricers into a base
 * value, clamped at zero. getPrice then turns a price string into a whole number using that value
 * and the public multiplier.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

import java.util.ArrayList;
import java.util.List;

public class DnaPrice
{
	private final List<DnaAttributePrice> attributePrices = new ArrayList<DnaAttributePrice>();
	public float multiplier = 1.0f;
	
	/** Calculated value (considering attribute prices only) of this DNA. */
	private float value;
	
	public DnaPrice(Dna dna)
	{
		attributePrices.add( new AbundanceDnaPrice() );
		attributePrices.add( new ActionRangeDnaPrice() );
		attributePrices.add( new AttentionRangeDnaPrice() );
		attributePrices.add( new DefenseDnaPrice() );
		attributePrices.add( new EnergyDnaPrice() );
		attributePrices.add( new EnergyHealDnaPrice() );
		attributePrices.add( new HealthDamageDnaPrice() );
		attributePrices.add( new HealthDnaPrice() );
		attributePrices.add( new HealthHealDnaPrice() );
		attributePrices.add( new LightRangeDnaPrice() );
		attributePrices.add( new MaxWeightDnaPrice() );
		attributePrices.add( new SpeedDnaPrice() );
		attributePrices.add( new WeightDnaPrice() );
		
		value = 0;
		for(DnaAttributePrice ap : attributePrices)
			value += ap.calculate( dna );
			
		// make sure the price is not negative
		if(value < 0) value = 0;
	}
	
	public long getPrice(String attributeValue, boolean usePriceMultiplier)
	{
		float fprice;
		
		// calculate final price
		if(attributeValue.endsWith( "%" ))
		{
			// A percentage of the base value, e.g. value 437 and "50%" give 218.5, rounded up to
			// 220; results under 10 stay exact, 1000 to 9999 round up to the next 100, 10000 and
			// above stay as is.
			float multiplier = Float.parseFloat( attributeValue.replace( "%", "" ) ) / 100f;
			fprice = multiplier * value;
	
			if(fprice < 10)
			{
				// keep precision
			}
			else if(fprice < 1000)
			{
				fprice = (float)(Math.ceil( fprice / 10 ) * 10);
			}
			else
			{
				if(fprice < 10000)
				{
					fprice = (float)(Math.ceil( fprice / 100 ) * 100);
				}
			}
		}
		else if(attributeValue.endsWith( "!" ))
		{
			// An exact price, rounded up and returned without the multiplier.
			float exact = Float.parseFloat( attributeValue.replace( "!", "" ) );
			return (long)Math.ceil( exact );
		}
		else
		{
			// The multiplier step below uses the public field, not the percentage local; e.g. 220
			// with multiplier 1.5 becomes 330.
			fprice = Float.parseFloat( attributeValue );
		}
		
		// apply price multiplier
		return (long)Math.ceil( Math.ceil( (usePriceMultiplier ? multiplier : 1.0f  ) * fprice) );
	}
}
