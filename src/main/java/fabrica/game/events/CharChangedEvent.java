/*
 * Applies a character change request. Guests are denied and zombie players are refused; otherwise
 * the username and character state are updated for a fee of 3 premium credits. Names containing
 * "invalid_username." skip the fee and the state change and only update the username. When the
 * username service rejects the name, 3 premium credits are given back and the error code is sent
 * as an InvalidName notification.
 */
package fabrica.game.events;

import fabrica.api.action.Denial;
import fabrica.api.message.CharState;
import fabrica.game.session.NotEnoughCreditsException;
import fabrica.game.session.Session;
import fabrica.game.utils.UsernameUtils;
import fabrica.network.Event;
import fabrica.social.constants.SocialEnums;

public class CharChangedEvent extends Event<Session, CharState> {
    public CharChangedEvent() {
        super((byte) 20);
    }

    @Override
    public void onTriggered(Session session, CharState data) {

        if (session.user.role == SocialEnums.UserRole.None) {
            session.deny(Denial.GuestUser, (short) 0);
            return;
        }

        if (session.player != null && session.player.isPlayerZombie()) {
            session.notifyError("Error", "Cannot change your character in this state.");
            return;
        }

        // The name is trimmed first, so surrounding spaces neither count as a name change nor
        // reach the username service.
        data.name = data.name.trim();
        boolean isInvalid = data.name.contains("invalid_username.");

        if (!isInvalid) {
            try {
                session.getState().credits.spendPremiumCredits(3L);
            } catch (NotEnoughCreditsException e) {
                session.player.deny(Denial.NotEnoughPremiumCredits);
                return;
            }
        }

        // The privilege value from the client is overwritten with the player's current privilege.
        data.privilege = session.player.state.privilege;

        // The username service is called only when the name actually differs. Charging a fee and
        // then keeping the same name still applies the state change.
        if (!session.user.username.equals(data.name)) {
            try {
                UsernameUtils.updateUsername(session.getState().sessionKey, data.name);
            } catch (UsernameUtils.UsernameError e) {
                session.getState().credits.earnPremiumCredits(3L);
                session.sendNotification("InvalidName", e.getErrorCode());
                return;
            }
        }

        session.user.username = data.name;

        if (!isInvalid) {
            CharState charState = new CharState();
            charState.copyFrom(data);
            session.player.changeCharState(charState);
        }
    }

    @Override
    protected CharState create() {
        return new CharState();
    }
}
