/*
 * Handles a client move request. It compares the client's reported visible-entity count with the
 * server's count, then either holds the player in place or starts a move task. When asked, the
 * move can also cancel the current action and viewing. On the tutorial server configuration it
 * also fires a one-time Move objective trigger.
 */
package fabrica.game.events;

import fabrica.api.action.Move;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.session.Session;
import fabrica.network.Event;
import fabrica.utils.Log;

public class MoveEvent extends Event<Session, Move> {
    private boolean neverMoved = true;

    public MoveEvent() {
        super((byte) 12);
    }

    @Override
    public void onTriggered(Session session, Move data) {
        // Moves are ignored while the session is still initializing, when it has no player, or
        // when the player's dna speed is zero or less.
        if (!session.initializing && session.player != null && session.player.dna.speed > 0) {
            int serverCount = session.visibleEntityCount();
            double clientCountThreshold = 0;
            // Clients reporting far fewer visible entities than the server are rejected
            if (serverCount > 10) {
                // With 10 or fewer server-visible entities the threshold stays 0, so any client
                // count passes. With 20 entities and a configured exponent of 1, the threshold
                // would be 10.
                clientCountThreshold = Math.pow(serverCount - 10, S.config.clientServerEntityThresholdConstant);
            }
            if (data.entCount < clientCountThreshold) {
                // Teleporting to the player's own current position keeps the player where the
                // server has them instead of moving them.
                session.player.teleport(session.player.pos.x, session.player.pos.y);
                Log.i("Rejecting player " + session + " due difference entity count: player[" + (int) data.entCount + "] server [" + serverCount + "] " + clientCountThreshold);
            } else if (!session.isTeleporting()) {
                if (session.player != null) {
                    session.player.tasks.setModified();
                }
                session.player.tasks.moveTask().start(data.x, data.y, data.cancelActions, false);
                if (data.cancelActions) {
                    // The action is stopped only when a target is set, meaning targetId is not 0.
                    if (session.player.state.targetId != 0) {
                        session.player.tasks.stopActionAsync();
                        session.player.state.setTargetStateStopped();
                    }

                    session.stopViewing();
                }

                // The flag is cleared after the first trigger, so the trigger fires once for each
                // MoveEvent instance.
                if (neverMoved && ServerConfiguration.TutorialServerConfiguration == S.serverConfiguration) {
                    session.player.trigger(ObjectiveTriggerType.Move, session.player.dna);
                    neverMoved = false;
                }
            }
        }
    }

    @Override
    protected Move create() {
        return new Move();
    }

}
