/*
 * Replaces the game context's online player list with the received players and stores
 * data.currentTime in C.ctm. Lists that arrive before a context exists are logged and ignored.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.session.PlayerList;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class PlayerListEvent extends Event<ClientSession, PlayerList> {

	public PlayerListEvent() {
		super((byte) 29);
	}
	
	@Override
	public void onTriggered(ClientSession session, PlayerList data) {
		if (C.context == null) {
			Log.e("Warning! Received player list before context initialization.");
		} else {
			// Update current list of players in game context.
			synchronized (C.context.onlinePlayers) {
				C.context.onlinePlayers.clear();
				for (int i=0; i<data.players.length; ++i) {
					C.context.onlinePlayers.add(data.players[i]);
				}
				C.context.onlinePlayersChanged = true;
				C.ctm = data.currentTime;
			}
			
		}
	}

	@Override
	protected PlayerList create() {
		return new PlayerList();
	}
}
