/*
 * Sets or clears the mute bit, value 0x2, in a named user's player state, notifying that user with
 * a reason and confirming to the moderator. The reason defaults to the moderator's username and is
 * replaced by the text from the fourth argument onward when one is present.
 */
package fabrica.game.commands;

import fabrica.game.session.PlayerState;
import fabrica.game.session.Session;
import fabrica.game.utils.SessionWrapper;
import fabrica.social.constants.SocialEnums;

public class MuteCommand extends Command
{
    public MuteCommand()
    {
        super ("mute", SocialEnums.UserRole.Moderator);
    }

    @Override
    public void execute(Session session, String... args) throws Exception
    {
        String username = getString(args, 1);
        boolean on = "on".equals(getString(args, 2));
        String reason = session.user.username;
        if (args.length >= 4) {
            reason = getText(args, 3);
        }

        SessionWrapper sessionWrapper = SessionWrapper.findByUsername(username);
        PlayerState sessionState = sessionWrapper.getPlayerState();
        if (on) {
            sessionState.flags |= 0x2;
            sessionWrapper.notify("Muted", reason);
            sessionWrapper.flush();
            reply(session, "Muted " + username);

        } else if ((sessionState.flags & 0x2) == 2) {
            sessionState.flags ^= 0x2;
            sessionWrapper.notify("Unmuted", reason);
            sessionWrapper.flush();
            reply(session, "Unmuted " + username);
        }
    }

    @Override
    public String getParamsHelp() {
        return "username [on|off] [reason]";
    }

    @Override
    public String getUsageHelp() {
        return "Mute/unmute 'username' server wide";
    }
}
