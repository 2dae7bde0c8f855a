/*
 * Loads the full DNA list sent by the server into the shared DnaMap through DnaMap.init. In
 * verbose mode it then logs how many DNAs DnaMap lists.
 */
package fabrica.session.event;

import fabrica.api.dna.DnaList;
import fabrica.api.dna.DnaMap;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

/**
 * Receives the list of all Dnas from the server.
 */
public class DnaListEvent extends Event<ClientSession, DnaList> {
	
	public DnaListEvent() {
		super((byte) 4);
	}

	@Override
	public void onTriggered(ClientSession session, DnaList dnaList) {
		DnaMap.init(dnaList);
		
		if (Log.verbose)
			Log.v("Loaded " + DnaMap.listAll().size() + " dnas from server.");
	}

	@Override
	protected DnaList create() {
		return new DnaList();
	}
}
