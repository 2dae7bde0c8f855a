/*
 * Binds the Social message payload to a session event, and create returns a new Social instance
 * for it.
 */
package fabrica.game.events;

import fabrica.api.message.Social;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class SocialEvent extends Event<Session, Social> {

    public SocialEvent() {
        super((byte) 36);
    }

    @Override
    public void onTriggered(Session session, Social data) {
    }

    @Override
    protected Social create() {
        return new Social();
    }

}
