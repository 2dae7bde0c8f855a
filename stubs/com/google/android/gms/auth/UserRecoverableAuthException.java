package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' auth exception that carries a consent screen (Play services
 * are not served). The stand-in GoogleAuthUtil never throws it.
 */
public class UserRecoverableAuthException extends Exception {
	private Intent intent;

	public Intent getIntent() {
		return intent;
	}
}
