/*
 * Declares the calls shared game code makes into its host platform, plus callbacks through which
 * social network connect and disconnect report back. C.navigate calls onNavigate after
 * Game.setScreen, and only when C.appEvents is set; the messenger example's proxy answers
 * getAppPackage and returns null for the rest.
 */
package fabrica;

import com.badlogic.gdx.Screen;

import fabrica.api.currency.PackType;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;

/**
 * Platform services the game calls through C.appEvents; FabricaDesktop and the Android activity
 * implement it.
 */
public interface AppEvents {
	String getAppPackage();

	/** Named so because Android's Context has an int getDeviceId(). */
	String getDeviceId_2();

	long getTime();

	void displayAd();

	void onUnhandledError(Throwable throwable);

	void startMessenger();

	void onOpenHelp();

	void onOpenForums();

	void onOpenSite();

	/**
	 * Does nothing unless a platform overrides it, so implementers need not handle it.
	 */
	default void exit() {
	}

	boolean isNetworkAvailable();

	String getLanguageCode();

	void onDeviceError(DeviceException error);

	String onRequestPackPrice(PackType pack);

	void onOpenPackStore(PackType pack);

	void onDisconnectFromSocialNetwork(String snsUserId, SocialEnums.SocialNetworkSite snsSite,
		SocialNetworkDisconnectCallback callback);

	/**
	 * C.getClientType narrows its getId() to a byte, and GcmManager registers the device under it.
	 */
	SocialEnums.OSPlatform getOperatingSystemPlatform();

	void inviteSocialNetworkFriends();

	void onConnectToSocialNetwork(SocialEnums.SocialNetworkSite snsSite, String accessToken,
		SocialNetworkConnectCallback callback);

	void onNavigate(Screen oldScreen, Screen nextScreen);

	void initializeCloudMessaging(String accessToken);

	public interface SocialNetworkConnectCallback {
		void onSuccess(ChannelInfo channelInfo, String sessionKey);

		void onFailure(Exception e);
	}

	public interface SocialNetworkDisconnectCallback {
		void onSuccess();

		void onFailure(Exception e);
	}
}
