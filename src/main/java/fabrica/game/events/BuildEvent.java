/*
 * Handles event 32 by passing the received Build request to the player's build task; create
 * supplies a fresh empty instance.
 */
package fabrica.game.events;

import fabrica.api.action.Build;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class BuildEvent extends Event<Session, Build> {
    public BuildEvent() {
        super((byte) 32);
    }

    @Override
    public void onTriggered(Session session, Build data) {
        session.player.tasks.buildTask().start(data);
    }

    @Override
    protected Build create() {
        return new Build();
    }
}
