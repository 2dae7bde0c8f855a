package com.android.vending.billing.util;

/**
 * Part of the in-app billing helper stand-in (see IabHelper): thrown when the helper is asked for
 * an operation before its setup finished or after it was disposed.
 */
public class IabIllegalStateException extends Exception {
	public IabIllegalStateException(String message) {
		super(message);
	}
}
