/*
 * Starts the player's throw task with the client's Attack payload, and create returns a new Attack
 * object for that payload.
 */
package fabrica.game.events;

import fabrica.api.action.Attack;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class ThrowEvent extends Event<Session, Attack> {

    public ThrowEvent() {
        super((byte) 17);
    }

    @Override
    public void onTriggered(Session session, Attack data) {
        session.player.tasks.throwTask().start(data);
    }

    @Override
    protected Attack create() {
        return new Attack();
    }

}
