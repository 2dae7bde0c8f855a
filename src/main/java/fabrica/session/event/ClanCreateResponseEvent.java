/*
 * Passes a clan creation response from the server straight to the clans manager through
 * setClanCreationResponse, with no other handling here.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.message.ClanCreateResponse;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class ClanCreateResponseEvent extends Event<ClientSession, ClanCreateResponse> {

	public ClanCreateResponseEvent() {
		super((byte) 44);
	}
	
	@Override
	protected ClanCreateResponse create() {
		return new ClanCreateResponse();
	}

	@Override
	public void onTriggered(ClientSession session, ClanCreateResponse reponse) {
		C.clans.setClanCreationResponse(reponse);
	}
}
