/*
 * Starts the player's sell task with the Sell payload the client sent, and create returns a new
 * Sell object for that payload.
 */
package fabrica.game.events;

import fabrica.api.action.Sell;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class SellEvent extends Event<Session, Sell> {

    public SellEvent() {
        super((byte) 37);
    }

    @Override
    public void onTriggered(Session session, Sell data) {
        session.player.tasks.sellTask().start(data);
    }

    @Override
    protected Sell create() {
        return new Sell();
    }

}
