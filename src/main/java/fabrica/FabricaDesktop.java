/*
 * Desktop launcher and AppEvents implementation. main reads its options from a properties file and
 * from command-line arguments, stores services and flags into static fields, builds a
 * FabricaApplication with absolute storage and starts it in an LWJGL window. The optional
 * positional arguments are, in order, the base directory, the properties path, a session key and a
 * device id. The same class then answers the game's platform callbacks: many are no-ops or return
 * fixed values, and the social-network calls sleep one second to mimic network latency. The static
 * sessionKey and deviceId written by main are read later by the posted runnable and by
 * getDeviceId_2.
 */
package fabrica;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import fabrica.analytics.client.AnalyticsManager;
import fabrica.analytics.client.AppEventTrackerDesktop;
import fabrica.analytics.client.CrashReportManager;
import fabrica.analytics.client.CrashReporterDesktop;
import fabrica.api.currency.PackType;
import fabrica.api.message.Chat;
import fabrica.api.response.APIResponse;
import fabrica.cloudstorage.client.ClientCloudStorageAPI;
import fabrica.credit.constants.CreditEnums;
import fabrica.mockup.api.MockupCloudStorageAPI;
import fabrica.mockup.api.MockupSocialAPI;
import fabrica.mockup.manager.MockupCurrencyPackManager;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.ConnectToSnsAccountResponseBody;
import fabrica.social.client.ClientSocialAPI;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;
import fabrica.utils.MD5;
import fabrica.utils.audio.DesktopAudioPlayer;
import fabrica.utils.audio.DesktopVoiceRecorder;
import fabrica.utils.staticfile.StaticFileManager;
import fabrica.video.VideoAdManager;
import fabrica.video.VideoAdPlayerDesktop;
import fabrica.voice.VoiceManager;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;

import org.bespin.enet.Host;

/**
 * Launches the desktop (standalone) version.
 */
public class FabricaDesktop implements AppEvents {
	/**
	 * Optional third argument; when present, the mock defaults are turned off and the key is
	 * written to the settings preferences once the application runs.
	 */
	private static String sessionKey;

	/**
	 * Optional fourth argument; when set, it replaces both the generated device id and the app id.
	 */
	private static String deviceId;

	/**
	 * Access token from the latest onConnectToSocialNetwork call.
	 */
	private String lastSnsSessionKey;

	/**
	 * Throws if the properties file is missing, so the file is required even when every key could
	 * fall back to its default.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException {
		Host.initDeskop();

		final String baseDir;
		if (args.length > 0) {
			baseDir = args[0];
		} else {
			baseDir = ".";
		}

		final String clientProperty;
		if (args.length > 1) {
			clientProperty = args[1];
		} else {
			clientProperty = baseDir + "/client.properties";
		}

		final Properties properties = new Properties();
		// The stream is closed in finally so it is released even when load fails on a malformed
		// file.
		final FileInputStream propertiesStream = new FileInputStream(new File(clientProperty));
		try {
			properties.load(propertiesStream);
		} finally {
			propertiesStream.close();
		}

		final String title = properties.getProperty("title", "Fabrica Test");
		final boolean debug = Boolean.parseBoolean(properties.getProperty("debug", "false"));
		// A non-numeric width or height stops startup with a NumberFormatException.
		final int width = Integer.parseInt(properties.getProperty("width", "1024"));
		final int height = Integer.parseInt(properties.getProperty("height", "640"));
		C.hudConfig.showPurchaseSuggestion =
			Boolean.parseBoolean(properties.getProperty("hud.showPurchaseSuggestion", "false"));
		C.hudConfig.showOptionalShopTabs =
			Boolean.parseBoolean(properties.getProperty("hud.showOptionalShopTabs", "false"));

		// Attempt to extract the current session key.
		sessionKey = null;
		if (args.length > 2) {
			sessionKey = args[2];
		}

		// Attempt to extract the device id.
		String appId = properties.getProperty("id", "fenmeza");
		deviceId = null;
		if (args.length > 3) {
			deviceId = args[3];
			appId = deviceId; // Use the device id as the game id.
		}

		// Mock the social api unless we have a session key.
		final String mockSocialApi = properties.getProperty("mockSocialApi", sessionKey != null ? "false" : "true");
		if (mockSocialApi.equals("true")) {
			Api.social = new MockupSocialAPI();
			C.cloudStorageAPI = new MockupCloudStorageAPI();
		} else {
			Api.social = new ClientSocialAPI();
			C.cloudStorageAPI = new ClientCloudStorageAPI();
		}

		final String mockCreditApi = properties.getProperty("mockCreditApi", sessionKey != null ? "false" : "true");
		// Same rule as the social mock: an explicit property wins, otherwise the credit API is
		// mocked only when there is no session key.
		C.mockCreditApi = mockCreditApi.equals("true");

		// Use the desktop voice recorder and audio player.
		C.voiceManager = new VoiceManager(new DesktopVoiceRecorder(), new DesktopAudioPlayer());

		// The cache lives under baseDir and must exist before create(), which calls initialize on
		// it.
		C.staticFileManager = new StaticFileManager(baseDir + "/StaticFileCache/");
		StaticFileManager.setStaticFileHostUrl(properties.getProperty("staticFileAPIUrl"));
		C.currencyPackManager = new MockupCurrencyPackManager();

		final String socialHostUrl = properties.getProperty("socialAPIUrl", "http://localhost:7083");
		final String creditHostUrl = properties.getProperty("creditAPIUrl", "http://localhost:7084");
		// Low memory is always false on desktop, and a new FabricaDesktop instance receives the
		// application's AppEvents callbacks.
		final FabricaApplication game = new FabricaApplication(appId, baseDir, FabricaApplication.StorageType.Absolute, socialHostUrl, creditHostUrl, debug, false, new FabricaDesktop());

		// Setup the application configuration options.
		final LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.resizable = false;
		config.title = title;
		config.width = width;
		config.height = height;

		// Tie all the platform level services into the game runtime.
		AnalyticsManager.setEventTracker(AppEventTrackerDesktop.get());
		CrashReportManager.setCrashReporter(CrashReporterDesktop.get());
		VideoAdManager.setVideoAdPlayer(VideoAdPlayerDesktop.get());

		// Launch it all.
		new LwjglApplication(game, config).postRunnable(new Runnable() {
			@Override
			public void run() {
				// Runs on the application thread after start-up; the forced key overwrites any
				// stored sessionKey and is flushed at once.
				if (sessionKey != null) {
					Preferences prefs = C.getPreferences("settings");
					prefs.putString("sessionKey", sessionKey);
					prefs.flush();
					Log.v("FORCED SESSION KEY set");
				}
			}
		});
	}

	@Override
	public String getAppPackage() {
		return "fabricaDesktop";
	}

	@Override
	public String getDeviceId_2() {
		String ret;

		// A device id from the command line wins; otherwise the result is the MD5 digest of the
		// host name, every interface address, the user name and several environment variables, so
		// it stays the same for a given machine and user while those values do.
		if (null != deviceId) {
			ret = deviceId;
		} else {
			StringBuilder sb = new StringBuilder();
			Enumeration<?> nics = null;

			try {
				// If the local host lookup fails, both the host name and the interface addresses
				// are skipped, and only the user and environment values go into the hash.
				sb.append(InetAddress.getLocalHost().getHostName());

				try {
					nics = NetworkInterface.getNetworkInterfaces();
				} catch (SocketException e) {
				}

				// nics stays null when listing the interfaces fails, which ends this loop at once.
				while (nics != null && nics.hasMoreElements()) {
					NetworkInterface nic = (NetworkInterface)nics.nextElement();
					Enumeration<?> addrs = nic.getInetAddresses();

					if (addrs != null) {
						while (addrs.hasMoreElements()) {
							InetAddress addr = (InetAddress)addrs.nextElement();
							sb.append(addr);
						}
					}
				}

			} catch (UnknownHostException e) {
			}

			// Some additional user and machine identifiers.
			sb.append(System.getProperty("user.name"));
			sb.append(System.getenv("USER"));
			sb.append(System.getenv("USERDOMAIN"));
			sb.append(System.getenv("USERNAME"));
			sb.append(System.getenv("USERPROFILE"));
			sb.append(System.getenv("COMPUTERNAME"));
			sb.append(System.getenv("System Model"));

			ret = MD5.digest(sb.toString());
		}

		return ret;
	}

	@Override
	public long getTime() {
		return System.currentTimeMillis();
	}

	@Override
	public void displayAd() {
		// no-op.
	}

	@Override
	public void onUnhandledError(Throwable e) {
		// no-op.
	}

	@Override
	public void startMessenger() {
		// no-op.
	}

	@Override
	public void onOpenHelp() {
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(new URI("http://www.game.example/support"));
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onOpenForums() {
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(new URI("http://social.studio.example/"));
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onOpenSite() {
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(new URI("http://www.game.example"));
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isNetworkAvailable() {
		// Always reports a connection on desktop.
		return true;
	}

	@Override
	public String getLanguageCode() {
		return "en";
	}

	@Override
	public void onDeviceError(DeviceException error) {
		error.printStackTrace();
	}

	@Override
	public String onRequestPackPrice(final PackType pack) {
		if (C.debug) {
			// Debug only: the price is credits divided by 1000 with integer division, so 2500
			// credits shows as $ 2.00; outside debug the method returns null.
			return "$ " + pack.credits / 1000 + ".00";
		}

		return null;
	}

	@Override
	public void onOpenPackStore(final PackType pack) {
		if (C.debug) {
			// Debug only: credits the purchase locally, then sends a chat of type 1 on channel 0
			// with a /credit command for game currency or /pcredit for premium currency, naming
			// the player and the amount, as message 11. It needs a live C.context and C.session.
			C.onPurchase(pack.credits);

			final Chat chat = new Chat();
			chat.id = C.context.player.id;
			chat.channel = 0;
			chat.sender = "";
			chat.type = 1;
			if (pack.currencyType == CreditEnums.CurrencyType.GameCurrency) {
				chat.message = "/credit "
					+ C.context.player.name + " add " + pack.credits;
			} else if (pack.currencyType == CreditEnums.CurrencyType.PremiumCurrency) {
				chat.message = "/pcredit "
					+ C.context.player.name + " add " + pack.credits;
			}
			C.session.send((byte) 11, chat);
		}
	}

	@Override
	public void onDisconnectFromSocialNetwork(final String snsUserId,
		final SocialEnums.SocialNetworkSite snsSite,
		final SocialNetworkDisconnectCallback socialNetworkDisconnectCallback) {

		// Clears the stored site first, then blocks the calling thread for one second before
		// reporting success; an interruption only cuts the wait short.
		C.sessionManager.getUserInfo().socialNetworkSite = SocialEnums.SocialNetworkSite.None;

		// Simulate the network call.
		try {
			Thread.sleep(1000);
		} catch (final InterruptedException e) {
		}

		socialNetworkDisconnectCallback.onSuccess();
	}

	@Override
	public SocialEnums.OSPlatform getOperatingSystemPlatform() {
		return SocialEnums.OSPlatform.Desktop;
	}

	@Override
	public void inviteSocialNetworkFriends() {
	}

	@Override
	public void onConnectToSocialNetwork(final SocialEnums.SocialNetworkSite snsSite,
		String accessToken,
		final SocialNetworkConnectCallback socialNetworkConnectCallback) {

		// Simulate the network call.
		try {
			Thread.sleep(1000);
		} catch (final InterruptedException e) {
		}

		// After a one-second blocking delay, this connects through the configured social API with
		// this device's id, then passes the response's channel info and the access token to the
		// callback.
		APIResponse<ConnectToSnsAccountResponseBody> result
			= Api.social.userAPI().connectToSnsAccount(
			getOperatingSystemPlatform(),
			getDeviceId_2(),
			snsSite,
			"DEBUG_SNS_USER_KEY",
			"ABCDEFG",
			accessToken
		);
		ConnectToSnsAccountResponseBody body = result.getBody();
		ChannelInfo channelInfo = body.getChannelInfo();

		lastSnsSessionKey = accessToken;

		socialNetworkConnectCallback.onSuccess(channelInfo, accessToken);
	}

	@Override
	public void onNavigate(final Screen oldScreen, final Screen nextScreen) {
	}

	@Override
	public void initializeCloudMessaging(String accessToken) {
		// no-op.
	}

}
