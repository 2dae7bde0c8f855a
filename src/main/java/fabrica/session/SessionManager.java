/*
 * Coordinates sign-in and the game-server connection for the client. handshake calls the social
 * user API, stores the session key in preferences and keeps the user info and connected channel.
 * startNewSession then opens a transport to that channel, which must be set first, since without
 * it only HandshakeFailed is reported. As the ConnectionListener it creates C.session when a
 * connection is accepted and clears it on disconnection. Status changes and errors reach
 * registered Listeners through runnables posted to the render thread.
 */
package fabrica.session;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import fabrica.Api;
import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.client.ClientAPIProxy;
import fabrica.api.response.APIResponse;
import fabrica.network.Connection;
import fabrica.network.ConnectionListener;
import fabrica.network.EventHandler;
import fabrica.network.MessengerClient;
import fabrica.network.SimpleEventHandler;
import fabrica.social.api.UserAPI;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.HandshakeResponseBody;
import fabrica.social.api.response.body.UserInfo;
import fabrica.social.constants.SocialAPIErrorCode;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SessionManager implements ConnectionListener {
	private static final String SESSION_KEY = "sessionKey";
	private static final String SETTINGS = "settings";
	
	private MessengerClient messenger;
	private EnetClientMessenger enetClientMessenger;
	/**
	 * Chooses the transport in startNewSession. The ENet transport connects to the channel's port
	 * plus one.
	 */
	public boolean enableEnet = false;

	private String sessionKey;
	/**
	 * Random value until a successful handshake replaces it with the server's session id.
	 */
	private int clientConnectionId;
	private UserInfo userInfo;
	
	private ChannelInfo connectedChannelInfo=null;
	/**
	 * A concurrent queue, so listeners can be added or removed from any thread while notifications
	 * iterate it on the render thread.
	 */
	private ConcurrentLinkedQueue<Listener> listeners = new ConcurrentLinkedQueue<Listener>();
	
	public SessionManager() {
		Random rnd = new Random();
		clientConnectionId = rnd.nextInt();
	}
	
	@Override
	public void onConnectionAccepted(Connection connection) {
		// The connection is given the new session before onConnect runs, so packets decoded
		// afterwards are tied to it.
		C.session = new ClientSession(connection);
		connection.setSession(C.session);
		C.session.onConnect();
	}

	@Override
	public void onDisconnection(Connection connection) {
		// Errors are reported to listeners even when no session existed, for example when the ENet
		// handshake timed out.
		if (C.session != null) {
			C.session.onDisconnect();
			C.session = null;
		}
		notifyConnectionError(ConnectionStatus.Error, "");
	}
	
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * The API response is returned directly, so the network call runs on the calling thread.
	 */
	public void handshake() {
		C.sessionManager.notifyConnectionStatus(ConnectionStatus.Connecting);
		boolean hasLocalSessionKey = false;
		// The stored key is read only when none is held in memory. hasLocalSessionKey records that
		// it came from preferences, which decides whether an INVALID_SESSION_KEY reply wipes it.
		if (sessionKey == null) {
			sessionKey = C.getPreferences(SETTINGS).getString(SESSION_KEY, null);
			
			if(sessionKey != null){
				hasLocalSessionKey = true;
			}
		}

		UserAPI userAPI = Api.social.userAPI();
		APIResponse<HandshakeResponseBody> response = userAPI.handshake(C.appEvents.getOperatingSystemPlatform(), C.appEvents.getDeviceId_2(), C.appEvents.getLanguageCode(), sessionKey);

		if (response.getStatus() == APIResponse.Status.OK) {

			HandshakeResponseBody handshakeResponse = response.getBody();
			sessionKey = handshakeResponse.getSessionKey();
			// Replaces the random id set in the constructor.
			clientConnectionId = (int) handshakeResponse.getSessionId();
			
			userInfo = new UserInfo();
			userInfo.userKey = handshakeResponse.getUserKey();
			userInfo.publicUserKey = handshakeResponse.getPublicUserKey();
			userInfo.username = handshakeResponse.getUsername();
			userInfo.role = handshakeResponse.getUserRole();
			userInfo.socialNetworkSite = handshakeResponse.getSnsSite();
			// A missing social network site becomes None so later readers never see null.
			if(userInfo.socialNetworkSite==null){
				userInfo.socialNetworkSite = SocialEnums.SocialNetworkSite.None;
			}

			C.updateUsername(userInfo.username);
			
			String staticFileServerKey = handshakeResponse.getStaticFileServerKey();
			String staticFileServerHostUrl = C.staticFileManager.getStaticFileServerUrlByServerKey(staticFileServerKey);
			ClientAPIProxy.setStaticFileHostUrl(staticFileServerHostUrl);
			
			if (Log.verbose) {
				Log.v("staticFileServerKey = " + staticFileServerKey + ", staticFileServerHostUrl = " + staticFileServerHostUrl);
			}
			
			// Persists the key the server returned, which may differ from the one sent.
			saveSessionKey();
			
			//load the current clan info
			C.clans.loadCurrentClan(sessionKey);
			
			//try to resend the cloud messaging init info
			C.appEvents.initializeCloudMessaging(sessionKey);

			//refresh channel info
			ChannelInfo connectedChannel = handshakeResponse.getChannelInfo();
			if(connectedChannel==null){
				AnalyticsManager.event("D.HandshakeChannelNull", 100);
				//fall back to the cached channel, if there is one
				if(getConnectedChannel()==null){
					notifyConnectionError(ConnectionStatus.Error, "Invalid channel, please ask for support");
					return;
				}
			}else
				setConnectedChannel(connectedChannel);
			
			// The channel manager is refreshed whether the channel was updated or the cached one
			// is kept.
			C.channelInfoManager.refresh();
			
			notifyConnectionStatus(ConnectionStatus.HandshakeSuccessfull);
		} else {
			// Only a key loaded from preferences is discarded. Example: memory key null and
			// preferences holding a key, a reply of INVALID_SESSION_KEY sets the key to null and
			// removes the entry, so the next handshake sends null. A key already held in memory is
			// only logged and kept.
			if (response.getErrorCode() == SocialAPIErrorCode.INVALID_SESSION_KEY) {
				if (hasLocalSessionKey) {
					Log.e("Invalid previous session key " + sessionKey + ". Restarting handshake...");
					sessionKey = null;

					Preferences preferences = C.getPreferences(SETTINGS);
					preferences.remove(SESSION_KEY);
					preferences.flush();
				} else {
					Log.e("Invalid session key " + sessionKey + ". Handshake canceled." );
				}
			}
			
			// Listeners get the Error status with the server's message for every failure,
			// including invalid keys.
			notifyConnectionError(ConnectionStatus.Error, response.getMessage());
			AnalyticsManager.event("D.HandshakeError", 300, 
					"errorCode", response.getErrorCode(),
					"errorMessage", response.getMessage());
		}
	}
	
	/**
	 * The stored key is read only when none is held in memory. During the tutorial it is
	 * overwritten with the fixed debug key, which then stays cached until clearCache or
	 * resetSessionKey.
	 */
	public String getCachedSessionKey(){
		if(sessionKey == null){
			sessionKey = C.getPreferences(SETTINGS).getString(SESSION_KEY, null);
			if(C.quests.isTutorial()){
				//if it's tutorial then should have an debug session key
				sessionKey = "DEBUG_SESSION_KEY";
			}
		}
		
		return sessionKey;
	}
	
	public void saveSessionKey() {
		Preferences preferences = C.getPreferences(SETTINGS);
		
		// A null key removes the stored entry rather than writing null.
		if(sessionKey==null)
			preferences.remove(SESSION_KEY);
		else
			preferences.putString(SESSION_KEY, sessionKey);
		
		preferences.flush();
	}
	
	public void resetSessionKey(String newSessionKey){
		sessionKey = newSessionKey;
		saveSessionKey();
	}

	public ChannelInfo getConnectedChannel() {
		return connectedChannelInfo;
	}

	public void setConnectedChannel(ChannelInfo connectedChannelInfo) {
		this.connectedChannelInfo = connectedChannelInfo;
	}

	
	/**
	 * Preferences are left untouched, so the next handshake reloads the stored session key.
	 */
	public void clearCache(){
		this.connectedChannelInfo = null;
		this.sessionKey = null;
		this.userInfo = null;
	}
	
	/**
	 * A new event handler is built and filled by ClientEvents on every call, so no registrations
	 * carry over between sessions.
	 */
	public void startNewSession() {
		if (Log.verbose && connectedChannelInfo != null) {
			Log.v("SessionManager: Start session " +  connectedChannelInfo.getGameServerAddress() + ":" + connectedChannelInfo.getGameServerPort());
		}
		
		if (connectedChannelInfo != null) {
			notifyConnectionStatus(ConnectionStatus.Connecting);
						
			if (!enableEnet) {
				messenger = new MessengerClient(this);
				ClientEvents.resigerEvents(messenger.getEventHandler());
				messenger.connect(connectedChannelInfo.getGameServerAddress(), connectedChannelInfo.getGameServerPort());
			} else {
				EventHandler eventHandler = new SimpleEventHandler();
				ClientEvents.resigerEvents(eventHandler);
				// Example: a channel on port 7000 is reached over ENet at port 7001. The
				// constructor blocks for up to five seconds while it connects.
				enetClientMessenger = new EnetClientMessenger(connectedChannelInfo.getGameServerAddress(), connectedChannelInfo.getGameServerPort() + 1, this, eventHandler);
			}
		} else {
			notifyConnectionError(ConnectionStatus.HandshakeFailed, "Handshake failed.");
		}
	}

	/**
	 * C.session is checked again before signOut because it is a shared field that onDisconnection
	 * sets to null.
	 */
	public void stopCurrentSession() {
		if (Log.verbose) {
			Log.v("SessionManager: stop current session");
		}
		
		if (C.session != null) {
			C.session.stopSession();
		}
		
		if (C.session != null) {
			C.session.signOut();
		}
	}

	public int getClientConnectionId() {
		return clientConnectionId;
	}

	public String getUsername() {
		return userInfo == null ? "Guest" : userInfo.username;
	}
	
	/**
	 * Throws before the first successful handshake, because userInfo is still null; getUsername
	 * falls back to "Guest" in that case.
	 */
	public String getPublicUserKey(){
		return userInfo.publicUserKey;
	}
	
	public void setUsername(String name){
		// Also requires userInfo, which is set only by a successful handshake.
		this.userInfo.username=name;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	/**
	 * Listeners are called later on the render thread, in the order they were added.
	 */
	public void notifyConnectionStatus(final ConnectionStatus status) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : listeners) {
					listener.onConnectionStatusChanged(status);
				}
			}
		});
	}
	
	/**
	 * Same delivery as notifyConnectionStatus, but through onConnectionError with the message
	 * attached.
	 */
	public void notifyConnectionError(final ConnectionStatus status, final String message) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : listeners) {
					listener.onConnectionError(status, message);
				}
			}
		});
	}

	/**
	 * Implemented by code that tracks connection state. Both callbacks arrive on the render thread
	 * through Gdx.app.postRunnable.
	 */
	public static interface Listener {
		void onConnectionStatusChanged(ConnectionStatus status);

		void onConnectionError(ConnectionStatus status, String error);
	}
}
