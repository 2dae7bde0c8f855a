/*
 * Handles event 43 by starting the player's buy task with the received Buy request; create returns
 * a fresh instance.
 */
package fabrica.game.events;

import fabrica.api.action.Buy;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class BuyEvent extends Event<Session, Buy> {
    public BuyEvent() {
        super((byte) 43);
    }

    @Override
    public void onTriggered(Session session, Buy data) {
        session.player.tasks.buyTask().start(data);
    }

    @Override
    protected Buy create() {
        return new Buy();
    }
}
