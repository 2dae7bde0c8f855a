/*
 * Handles event 13 by starting the player's attack task with the received Attack request; create
 * supplies a fresh empty instance.
 */
package fabrica.game.events;

import fabrica.api.action.Attack;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class AttackEvent extends Event<Session, Attack> {
    public AttackEvent() {
        super((byte) 13);
    }

    @Override
    public void onTriggered(Session session, Attack data) {
        session.player.tasks.attackTask().start(data);
    }

    @Override
    protected Attack create() {
        return new Attack();
    }
}
