package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' token fetch (Play services are not served, and sign-in is
 * not rebuilt): there is no Google account service here, so no token is ever given.
 */
public final class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException {
		throw new IOException("Google Play services are not available");
	}
}
