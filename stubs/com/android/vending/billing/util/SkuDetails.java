package com.android.vending.billing.util;

/**
 * Part of the in-app billing helper stand-in (see IabHelper): the store's details of a product.
 * The stand-in has no store, so no inventory holds any.
 */
public class SkuDetails {
	private String price;

	public String getPrice() {
		return price;
	}
}
