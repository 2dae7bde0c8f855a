/*
 * Hands received map marks to the map context. If no map context exists yet, it logs an error and
 * drops them, so marks that arrive too early are lost.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.message.MapMarkList;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class MapMarkEvent extends Event<ClientSession, MapMarkList> {

	public MapMarkEvent() {
		super((byte) 35);
	}
	
	@Override
	public void onTriggered(ClientSession session, MapMarkList data) {
		if (C.mapContext == null) {
			Log.e("Warning: Received map marks with uninitialized game");
		} else {
			C.mapContext.onReceivedMarks(data);
		}
	}

	@Override
	protected MapMarkList create() {
		return new MapMarkList();
	}
}
