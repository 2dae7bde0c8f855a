package fabrica.session.event;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.Identifiable;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.session.InitialState;
import fabrica.game.GameContext;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.session.ConnectionStatus;
import fabrica.utils.Log;

/**
 * Receives an Initialize message, which contains information necessary to run 
 * a game context. After an initialize message is received, the context changes
 * to a new context using the received information.
 */
public class InitializeEvent extends Event<ClientSession, InitialState> {
	
	public InitializeEvent() {
		super((byte) 22);
	}

	@Override
	public void onTriggered(ClientSession session, InitialState data) {
		// A pending travel target marks a channel switch on the same server; it becomes the
		// connected channel and is then cleared.
		if (C.travelingToChannel != null) {
			if (Log.verbose)
				Log.v("Initialize event (traveling): " + data.mapState.mapName + " " + ((C.sessionManager.getConnectedChannel() == null) ? "NA" : C.sessionManager.getConnectedChannel().getChannelName()) + " <-> " + C.travelingToChannel);

			//analytics
			try {
				// The previous channel may be null and is reported as NA; analytics errors are
				// only printed, so the switch still completes.
				String fromChannelStr = (C.sessionManager.getConnectedChannel() == null) ? "NA" : C.sessionManager.getConnectedChannel().toString();
				String toChannelStr = C.travelingToChannel.toString();
				AnalyticsManager.event("GP.Travel",
						100,
						"travelType", "intraServerTraveling",
						"fromChannel", fromChannelStr,
						"toChannel",  toChannelStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			C.sessionManager.setConnectedChannel(C.travelingToChannel);
			C.travelingToChannel = null;
		} else {
			if (Log.verbose)
				Log.v("Initialize event: " + data.mapState.mapName + " "+C.sessionManager.getConnectedChannel().getChannelName() +" "+C.sessionManager.getConnectedChannel().getPublicUserKey());
			
			//analytics
			AnalyticsManager.event("GP.Initialize",
					300,
					"channel", C.sessionManager.getConnectedChannel().getChannelName());

		}

		// A travel ends on arrival, so a later disconnection shows no traveling screen.
		C.traveling = null;
		// Session-wide state is stored before the new context is built.
		C.userFlags = data.userFlags;
		C.quests.onQuestsStateChanged(data.questsState);
		C.gameCredits.set(data.creditState.gameCredit);
		C.premiumCredits.set(data.creditState.premiumCredit); 
		C.classState = data.classState;
		
		if (Log.verbose)
			Log.v("Initializing new context...");
		
		EntityState playerState = new EntityState();
		// The player state is copied with true, unlike entity adds and updates, which pass false.
		playerState.copyFrom(data.character.modifiedStates, data.character, true);
		
		LocalEntity player = new LocalEntity(
			playerState, 
			DnaMap.get(playerState.dnaId)
		);
		player.containerState = new ContainerState();
		player.containerState.copyFrom(data.containerState);
		// Flagged like ContainerStateEvent, so the initial inventory is handled as a change.
		player.requestContainerStateChange = true;
		
		GameContext context = new GameContext(data.character.name, data.mapState);
		context.player = player;
		
		// allow a larger distance from the server in debug or during the tutorial
		float maxDistance = 0.0F;
		if ((C.debug) || C.quests.isTutorial()) {
			maxDistance = 100.f;
		}
		context.maxDistanceFromServer = maxDistance;
		
		// add player entity to context
		context.addEntity(player);
		
		// Handlers such as EntityAddEvent read C.context.player, so the context holding the player
		// is started before the acknowledgement goes out.
		C.startNewGameContext(context);
		
		// Send acknowledgement to server so it can officially enter the game world
		if (Log.verbose)
			Log.v("Sending signed in ack: " + context.getEntity(player.id));
		
		// The acknowledgement carries the player's entity id.
		session.send((byte) 2, new Identifiable(player.id));
		
		C.sessionManager.notifyConnectionStatus(ConnectionStatus.Initialized);

		// Analytics
		AnalyticsManager.event("GP.SignedIn", 
				300, 
				"entityId", player.id);
	}

	@Override
	protected InitialState create() {
		return new InitialState();
	}
}
