/*
 * Lets any player send a private notice to a named user: the sender's username becomes the notice
 * title, the wrapper is flushed, and the sender then receives a "Sent to" chat confirmation.
 */
package fabrica.game.commands;

import fabrica.api.message.Chat;
import fabrica.game.session.Session;
import fabrica.game.utils.SessionWrapper;
import fabrica.social.constants.SocialEnums;

public class MsgCommand extends Command
{
    public MsgCommand()
    {
        super ("msg", SocialEnums.UserRole.Player);
    }

    @Override
    public void execute (Session session, String... args) throws Exception
    {
        String username = getString (args, 1);
        String msg = getText (args, 2);

        SessionWrapper sessionWrapper = SessionWrapper.findByUsername (username);
        sessionWrapper.notify (session.user.username, msg);
        sessionWrapper.flush();

        // The confirmation goes straight to the caller's own session rather than through a
        // wrapper.
        session.send ((byte) 11, new Chat ("Message", "Sent to " + username));
    }

    @Override
    public String getParamsHelp()
    {
        return "username message";
    }

    @Override
    public String getUsageHelp()
    {
        return "Send 'username' a 'message'";
    }
}
