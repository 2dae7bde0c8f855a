package com.fenmeza.sns.connect;

import android.content.Intent;

import com.fenmeza.FabricaActivity;

import fabrica.C;
import fabrica.i18n.Translate;
import fabrica.social.constants.SocialEnums;

/**
 * Facebook sign-in. The Facebook SDK is not served (only the class the activity probes stands in
 * stubs/) and sign-in is not rebuilt, so signing in always fails and no token is ever held. The
 * invite shares the store link as text, as GooglePlusConnect does.
 */
public class FacebookConnect implements SnsConnect {
	private final FabricaActivity activity;

	public FacebookConnect(FabricaActivity activity) {
		this.activity = activity;
	}

	@Override
	public SocialEnums.SocialNetworkSite getSocialNetworkSite() {
		return SocialEnums.SocialNetworkSite.Facebook;
	}

	@Override
	public String getUserKey() {
		return null;
	}

	@Override
	public void signInAndExecute(SnsConnectCallback callback) {
		callback.onSnsConnectionFailed();
	}

	@Override
	public void retrieveAccessToken(AccessTokenRetrievalCallback callback) {
		callback.onRetrievalFailed();
	}

	@Override
	public void signOut() {
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
	}

	@Override
	public void inviteFriends() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, Translate.translate("SnsFriendInvite.ShareText")
			+ " https://play.google.com/store/apps/details?id=com.example.beta.fenmeza&referrer="
			+ C.sessionManager.getPublicUserKey());
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
