/*
 * Describes one currency pack with its index, credits, product id, currency type and free flag.
 * The constructor fills every field, and all of them stay public and mutable.
 */
package fabrica.api.currency;

import fabrica.credit.constants.CreditEnums;

public class PackType {
	public int index;
	public int credits;
	public String productId;
	public CreditEnums.CurrencyType currencyType;
	public boolean isFreePack;
	
	public PackType(int _index, int _credits, String _productId, CreditEnums.CurrencyType _currencyType, boolean _isFreePack) {
		index = _index;
		credits = _credits;
		productId = _productId;
		currencyType = _currencyType;
		isFreePack = _isFreePack;		
	}
}
