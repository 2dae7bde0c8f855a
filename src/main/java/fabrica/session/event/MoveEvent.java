/*
 * Stores a server-sent position as a new teleport move on the local player. Only x and y are
 * copied, so the received Move object itself is not kept.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.action.Move;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class MoveEvent extends Event<ClientSession, Move> {

	public MoveEvent() {
		super((byte) 12);
	}

	@Override
	public void onTriggered(ClientSession session, Move move) {
		if (C.context.player != null) {
			C.context.player.teleport = new Move(); 
			C.context.player.teleport.x = move.x;
			C.context.player.teleport.y = move.y;
		}
	}

	@Override
	protected Move create() {
		return new Move();
	}
}
