/*
 * Defines what a social-network connection provides: signing in and then running a callback,
 * signing out, reading the user key and an access token, inviting friends, and taking forwarded
 * activity results.
 */
package com.fenmeza.sns.connect;

import android.content.Intent;

import fabrica.social.constants.SocialEnums;

public interface SnsConnect {
	
	public interface SnsConnectCallback {
		void onSnsConnected(SnsConnect snsConnect);
		void onSnsConnectionFailed();
	};
	
	public interface AccessTokenRetrievalCallback {
		void onRetrievalSucceeded(String token);
		void onRetrievalFailed();
	};
	
	public void inviteFriends();
	
	/**
	 * GooglePlusConnect may run the callback on the calling thread or on a new thread.
	 */
	public void signInAndExecute(SnsConnectCallback callback);
	public void signOut();
	
	public SocialEnums.SocialNetworkSite getSocialNetworkSite();
	public String getUserKey();
	
	public void retrieveAccessToken(AccessTokenRetrievalCallback callback);

	public void onActivityResult(int requestCode, int responseCode, Intent data);
}
