/*
 * Pairs one clan's info with the sessions connected for it and sends messages to them. Broadcasts
 * skip null or inactive sessions, and the accepted-members variant also checks the user's clan
 * role. clearInactive drops null or inactive sessions and those whose player is missing or
 * inactive.
 */
package fabrica.game.clan;

import com.badlogic.gdx.utils.Array;

import fabrica.game.session.Session;
import fabrica.network.Message;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.constants.SocialEnums;

public class ClanSessionData {
    public final ClanInfo clanInfo;
    public final Array<Session> sessions;

    public ClanSessionData(ClanInfo clanInfo) {
        this.clanInfo = clanInfo;
        this.sessions = new Array<Session>(Session.class);
    }

    public void broadcast(byte eventId, Message message) {
        for (int i = 0; i < sessions.size; ++i) {
            Session s = sessions.items[i];
            if (s != null && s.isActive())
                s.send(eventId, message);
        }
    }

    public void broadcastToAcceptedMembers(byte eventId, Message message) {
        for (int i = 0; i < sessions.size; ++i) {
            Session s = sessions.items[i];
            if (s != null && s.isActive() && SocialEnums.isAcceptedClanMember(s.user.clanMemberRole))
                s.send(eventId, message);
        }
    }

    public void clearInactive() {
        for (int i = 0; i < sessions.size; ++i) {
            Session session = sessions.items[i];
            if ((session == null) || !session.isActive() || (session.player == null) || !session.player.isActive()) {
                sessions.removeIndex(i);
                // Steps back so the element shifted into slot i is checked. With [A, B, C] and B
                // inactive, C moves to slot 1 and is examined next.
                --i;
            }
        }
    }
}
