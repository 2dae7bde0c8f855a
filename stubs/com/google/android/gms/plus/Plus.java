package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google+'s entry point (Play services are not served, and sign-in is not rebuilt):
 * the members GooglePlusConnect calls. No client ever connects, so there is no current person and
 * no account.
 */
public final class Plus {
	public static final Object API = new Object();
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return null;
		}
	}

	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}

		public void clearDefaultAccount(GoogleApiClient client) {
		}
	}
}
