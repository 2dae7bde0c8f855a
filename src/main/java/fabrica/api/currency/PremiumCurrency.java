/*
 * Holds a premium currency amount as a long and formats it with US digit grouping.
 */
package fabrica.api.currency;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PremiumCurrency {
	DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
	
	private long value;
	
	public PremiumCurrency() {
		value = 0;
	}
	
	
	public PremiumCurrency(long _value) {
		set(_value);
	}
	
	/**
	 * Returns true only when the value actually changes; setting 5 twice returns true and then
	 * false.
	 */
	public boolean set(long _value) {
		boolean changed = false;
		
		if(value != _value) {
			value = _value;
			
			changed = true;
		}
		
		return changed;
	}
	
	public long getValue() {
		return value;
	}	
	
	@Override
	public String toString() {
		// US grouping renders 1234567 as "1,234,567".
		return formatter.format(value);
	}
}
