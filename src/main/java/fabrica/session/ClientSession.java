/*
 * Client side of one game-server session, bound to a single Connection. When the connection is
 * accepted, onConnect sends the sign-in request built from SessionManager's cached key and
 * connected channel. When it drops, onDisconnect calls stopSession, which stops the connection
 * and, on the render thread, either shows the traveling screen or starts a new session for
 * inter-server travel. The isInterServerTraveling flag is set from outside through the setter
 * before the drop, and stopSession reads it once and clears it.
 */
package fabrica.session;

import com.badlogic.gdx.Gdx;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.Identifiable;
import fabrica.api.session.SignInRequest;
import fabrica.main.TravelingScreen;
import fabrica.network.BaseSession;
import fabrica.network.Connection;
import fabrica.network.Message;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

public class ClientSession extends BaseSession {
	private Connection connection;
	/**
	 * Read and reset only by stopSession. It must be set before the connection closes, or the drop
	 * is treated as an ordinary disconnect with no reconnect.
	 */
	private boolean isInterServerTraveling=false;
	
	public ClientSession(Connection connection) {
		this.connection = connection;
	}

	@Override
	public Connection getConnection() {
		return connection;
	}
	
	/**
	 * Requires a connected channel, because it is dereferenced without a null check. In Private
	 * game mode the channel's public user key is sent in place of the location, and a null value
	 * becomes an empty string.
	 */
	public void sendSignInRequest(boolean reloading) {
		String location = C.sessionManager.getConnectedChannel().getGameMode() == SocialEnums.GameMode.Private ? C.sessionManager.getConnectedChannel().getPublicUserKey() : C.sessionManager.getConnectedChannel().getLocation();
		location = location == null ? "" : location;
		SignInRequest signInRequest = new SignInRequest();
		signInRequest.sessionKey = C.sessionManager.getCachedSessionKey();
		signInRequest.channel = C.sessionManager.getConnectedChannel().getChannelName();
		signInRequest.location = location;
		signInRequest.versionCode = 41;
		signInRequest.clientType = C.getClientType();
		signInRequest.reloading = reloading;
		connection.send((byte) 1, signInRequest);
		
		// The analytics event records the location after it has been null-normalised.
		AnalyticsManager.event("D.SendSignIn", 300, "channel", signInRequest.channel, "location", signInRequest.location);
	}
	
	/**
	 * Reached from onDisconnect and from SessionManager.stopCurrentSession. Both posted runnables
	 * run later on the render thread, so they always run after connection.stop() on this thread.
	 */
	protected void stopSession() {
		if(C.game!=null && C.traveling != null){
			// traveling!!!
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// Checked again here: a travel that the server refused meanwhile has no
					// traveling screen (FailureEvent clears C.traveling).
					if (C.traveling != null) {
						C.navigate(new TravelingScreen(C.traveling));
					}
				}
			});
		}
		
		connection.stop();
		if (Log.verbose && C.sessionManager.getConnectedChannel() != null) {
			Log.v("Disconnected from " + C.sessionManager.getConnectedChannel().getGameServerAddress() + ":" + C.sessionManager.getConnectedChannel().getGameServerPort());
		}
		
		
		// Status Connecting is broadcast first so listeners show a reconnect. The new session
		// targets whatever SessionManager's connected channel is when the runnable runs, so the
		// destination channel must already be set.
		if(isInterServerTraveling){
			C.sessionManager.notifyConnectionStatus(ConnectionStatus.Connecting);
			
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					// The analytics step is wrapped in its own try block so that a failure while
					// building the strings cannot skip startNewSession.
					try{
						String fromChannelStr = null;
						if(C.sessionManager.getConnectedChannel()==null)
							fromChannelStr = "NA";
						else
							fromChannelStr = C.sessionManager.getConnectedChannel().toString();
						
						AnalyticsManager.event("GP.Travel", 100, "travelType", "interServerTraveling", "fromChannel", fromChannelStr, "toChannel", C.travelingToChannel==null ? "NA" : C.travelingToChannel.toString());
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					//need start a new session if it's inter-server traveling
					C.sessionManager.startNewSession();
					C.travelingToChannel = null;
				}});
			
			// Cleared synchronously, before the runnable runs, so a second stopSession call does
			// not queue another startNewSession.
			isInterServerTraveling = false;
		}
	}
	
	/**
	 * Sends event byte 45 with an empty Identifiable, then tells listeners the session ended with
	 * status Error and the message "Disconnected.".
	 */
	public void signOut(){
		AnalyticsManager.event("Game.OnSignOut", 0);
		
		connection.send((byte) 45, new Identifiable());
		C.sessionManager.notifyConnectionError(ConnectionStatus.Error, "Disconnected.");
		
		Log.i("Signed out");
	}
	
	/**
	 * True only when both the server id and the port match the current channel. Throws if no
	 * channel is connected.
	 */
	public boolean isInSameServer(ChannelInfo newChannelInfo){
		ChannelInfo channelInfo = C.sessionManager.getConnectedChannel();
		
		return channelInfo.getGameServerId() == newChannelInfo.getGameServerId() 
				&& channelInfo.getGameServerPort() == newChannelInfo.getGameServerPort();
	}

	public boolean isInterServerTraveling() {
		return isInterServerTraveling;
	}

	public void setIsInterServerTraveling(boolean isInterServerTraveling) {
		this.isInterServerTraveling = isInterServerTraveling;
	}

	/**
	 * Called by SessionManager.onConnectionAccepted right after this session is created and
	 * attached, so the sign-in request is the first message sent, with reloading=false.
	 */
	protected void onConnect() {
		if (Log.verbose) {
			Log.v("Connected to " + C.sessionManager.getConnectedChannel().getGameServerAddress() + ":" + C.sessionManager.getConnectedChannel().getGameServerPort());
		}
		AnalyticsManager.event("Game.OnConnect", 0);
		sendSignInRequest(false);
	}

	/**
	 * Every disconnect goes through stopSession, which decides between traveling, reconnecting, or
	 * just stopping.
	 */
	protected void onDisconnect() {
		if (Log.verbose) {
			Log.v("Client disconnected");
		}
		AnalyticsManager.event("Game.OnDisconnect", 0);
		stopSession();
	}
	
	public void send(byte event, Message message) {
		connection.send(event, message);
	}

	public boolean isConnected() {
		return connection.isConnected();
	}
}
