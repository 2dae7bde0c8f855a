/*
 * Connects to Google+ through a GoogleApiClient and runs a waiting callback once the connection is
 * up. signInAndExecute stores the callback in nextCallback and starts connect. onConnected then
 * passes the callback to a new thread. onConnectionFailed starts a resolution activity with
 * RC_SIGN_IN, at most MAX_RESOLVE_ATTEMPTS times per sign-in. The host activity must forward its
 * results to onActivityResult so that the client reconnects. retrieveAccessToken gets an OAuth
 * token on an AsyncTask, and inviteFriends opens a share intent.
 */
package com.fenmeza.sns.connect;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.fenmeza.FabricaActivity;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.analytics.client.CrashReportManager;
import fabrica.i18n.Translate;
import fabrica.social.constants.SocialEnums;

public class GooglePlusConnect implements SnsConnect, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * The counter is reset in signInAndExecute, so each sign-in gets three resolution tries. A
	 * fourth failure goes to the waiting callback instead.
	 */
	private static final int MAX_RESOLVE_ATTEMPTS = 3;
	/**
	 * onActivityResult only reconnects for this request code. Code 0, used by the consent and
	 * invite intents, is ignored.
	 */
	private static final int RC_SIGN_IN = 1000;

	private FabricaActivity activity;
	private GoogleApiClient mGoogleApiClient;

	private static final String G_PLUS_SCOPE = "https://www.googleapis.com/auth/plus.me";
	private static final String USER_EMAIL_SCOPE = "https://www.googleapis.com/auth/plus.profile.emails.read";
	private static final String USER_BASIC_INFO_SCOPE = "https://www.googleapis.com/auth/plus.login";
	/**
	 * Puts "oauth2:" in front of the three scopes, separated by spaces, in the form
	 * GoogleAuthUtil.getToken expects.
	 */
	private static final String SCOPES = "oauth2:" + G_PLUS_SCOPE + " "
			+ USER_BASIC_INFO_SCOPE + " " + USER_EMAIL_SCOPE;

	/**
	 * Stays true while a resolution activity is open, so further failures in the meantime do not
	 * start a second one.
	 */
	private boolean mIntentInProgress;
	private int connectionFailedResolveAttempts;
	/**
	 * Holds the callback waiting for a connection. onConnected consumes it, and onConnectionFailed
	 * reports to it once retries stop.
	 */
	private SnsConnect.SnsConnectCallback nextCallback;

	public GooglePlusConnect(FabricaActivity activity) {
		this.activity = activity;
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	@Override
	public SocialEnums.SocialNetworkSite getSocialNetworkSite() {
		return SocialEnums.SocialNetworkSite.GooglePlus;
	}

	@Override
	public String getUserKey() {
		String userKey = null;
		// With no current person, the method returns null and logs an event instead.
		Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		if (person != null) {
			userKey = person.getId();
		} else {
			AnalyticsManager.event("D.NullGPlusPerson", 300);
		}
		return userKey;
	}

	@Override
	public void retrieveAccessToken(final SnsConnect.AccessTokenRetrievalCallback callback) {
		// Both the token fetch and the callbacks run inside doInBackground, so the callbacks run
		// off the main thread.
		final AsyncTask<Void, Void, String> getTokenAsyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String token = null;
				try {
					String gPlusAccountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
					token = GoogleAuthUtil.getToken(activity,
							gPlusAccountName, SCOPES);
					AnalyticsManager.event("A.SignInGooglePlus", 100, "accountName", gPlusAccountName);
				} catch (UserRecoverableAuthException e) {
					// The exception carries a consent intent. token stays null, so
					// onRetrievalFailed still follows.
					activity.startActivityForResult(e.getIntent(), 0);
				} catch (Exception e) {
					CrashReportManager.reportCrash("Gplus.getToken", e);
					e.printStackTrace();
				}

				if (token != null)
					callback.onRetrievalSucceeded(token);
				else
					callback.onRetrievalFailed();

				return token ;
			}
		};

		// If execute throws, the failure is only reported, and neither callback is ever called.
		try {
			getTokenAsyncTask.execute();
		} catch (Exception e) {
			CrashReportManager.reportCrash("Gplus.getTokenAsync", e);
			e.printStackTrace();
		}
		
	}

	@Override
	public void signOut() {
		// When the client is not connected, the method does nothing and the default account is not
		// cleared.
		if(mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
			mIntentInProgress = false;
			// Skips connect when a connection attempt is already under way.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		if (nextCallback != null) {
			// The callback runs on a new thread. nextCallback is cleared before it starts.
			final SnsConnect.SnsConnectCallback pendingCallback = nextCallback;
			nextCallback = null;
			new Thread() { 
				@Override
				public void run() {
					pendingCallback.onSnsConnected(GooglePlusConnect.this);
				}
			}.start();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once. nextCallback is left in place, so onConnected can still run it.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// All three conditions must hold before a retry. For example, after three attempts the
		// counter is 3, so the failure goes to the else branch.
		if (!mIntentInProgress && connectionResult.hasResolution()
				&& connectionFailedResolveAttempts < MAX_RESOLVE_ATTEMPTS) {
			connectionFailedResolveAttempts++;
			try {
				mIntentInProgress = true;
				// The result comes back through onActivityResult with RC_SIGN_IN, which clears the
				// flag and reconnects.
				connectionResult.startResolutionForResult(activity, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e1) {
				AnalyticsManager.event("SNS.GPlus.Failed", 300, "SendIntentException", e1);
				// If the resolution cannot be launched, the client reconnects directly, but the
				// attempt has already been counted.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
			AnalyticsManager.event("SNS.GPlus.Failed", 300,
						"clientStatus", "FailedAndRetry",
						"resolveAttempt", connectionFailedResolveAttempts,
						"connectionResultErrorCode", connectionResult.getErrorCode());
		} else if (nextCallback != null) {
			AnalyticsManager.event("SNS.GPlus.Failed", 300,
					"clientStatus", "FailedAndStopRetry");
			nextCallback.onSnsConnectionFailed();
		}
	}

	@Override
	public void signInAndExecute(SnsConnect.SnsConnectCallback callback) {
		// Resets the resolution budget for this sign-in.
		connectionFailedResolveAttempts = 0;
		if (mGoogleApiClient.isConnected()) {
			// Already connected: the callback runs at once on the caller's thread, not on a new
			// thread as in onConnected.
			callback.onSnsConnected(this);
			AnalyticsManager.event("SNS.GPlus", 300, "clientStatus", "isConnected");
		} else if (mGoogleApiClient.isConnecting()) {
			// Replaces any callback that was already waiting. Only the latest one runs on connect.
			nextCallback = callback;
			AnalyticsManager.event("SNS.GPlus", 300, "clientStatus", "isConnecting");
		} else {
			nextCallback = callback;
			mGoogleApiClient.connect();
			AnalyticsManager.event("SNS.GPlus", 300, "clientStatus", "tryToConnectAgain");
		}
	}

	@Override
	public void inviteFriends() {
		PlusShare.Builder builder = new PlusShare.Builder(activity);

		// Adds the session's public user key as the referrer parameter of the store link.
		String desktopCallToActionUrl = "https://play.google.com/store/apps/details?"
				+ "id=com.example.beta.fenmeza"
				+ "&referrer=" +  C.sessionManager.getPublicUserKey();
		String mobileCalltoActionDeepLinkID = "/";
		String desktopContentUrl = desktopCallToActionUrl;
		String mobileContentDeepLinkID = "/";
		String snsFriendInviteShareText = Translate.translate("SnsFriendInvite.ShareText");

		builder.addCallToAction("INVITE", Uri.parse(desktopCallToActionUrl),
				mobileCalltoActionDeepLinkID);
		builder.setContentUrl(Uri.parse(desktopContentUrl));
		// The mobile side uses "/" as its deep link for both the call to action and the content.
		builder.setContentDeepLinkId(mobileContentDeepLinkID, null, null, null);
		builder.setText(snsFriendInviteShareText);

		// Request code 0 means onActivityResult ignores the share result.
		activity.startActivityForResult(builder.getIntent(), 0);
	}
}
