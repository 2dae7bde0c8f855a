package com.android.vending.billing.util;

/**
 * Part of the in-app billing helper stand-in (see IabHelper): a product the user paid for. The
 * stand-in has no store, so it never reports one.
 */
public class Purchase {
	private String sku;
	private String token;
	private String developerPayload;
	private int purchaseState;

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public int getPurchaseState() {
		return purchaseState;
	}
}
