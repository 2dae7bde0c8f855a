package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the in-app billing helper stand-in (see IabHelper): the products' details and the
 * user's purchases, by SKU. The stand-in's inventory is empty: no price, no purchase.
 */
public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public boolean hasDetails(String sku) {
		return skuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}
}
