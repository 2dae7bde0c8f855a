/*
 * Renames a user on a moderator's request: UsernameUtils.forceUpdateUsername is called first,
 * keyed by the moderator's session key, and only if it does not throw are the in-memory user name
 * and entity name replaced and the character state flushed.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.game.utils.SessionWrapper;
import fabrica.game.utils.UsernameUtils;
import fabrica.social.constants.SocialEnums;

public class NickCommand extends Command
{
    public NickCommand()
    {
        super("nick", SocialEnums.UserRole.Moderator);
    }

    @Override
    public void execute(Session session, String... args) throws Exception
    {
        String username = getString(args, 1);
        // Surrounding spaces are trimmed from the new name but not from the old one.
        String newName = getString(args, 2).trim();

        SessionWrapper userSession = SessionWrapper.findByUsername(username);
        try
        {
            UsernameUtils.forceUpdateUsername(session.getState().sessionKey, userSession.user.username, newName);
            userSession.user.username = newName;
            userSession.getEntityState().name = newName;
            userSession.getEntityState().setCharStateModified();
            userSession.flush();
        }
        catch (UsernameUtils.UsernameError e)
        {
            // A UsernameError leaves the local names untouched, since their assignments come after
            // the call that threw.
            reply(session, "Unable to change nick: " + e.getErrorCode());
            return;
        }

        reply(session, username + " nickname is now: " + newName);
    }

    @Override
    public String getParamsHelp()
    {
        return "old-username new-username";
    }

    @Override
    public String getUsageHelp()
    {
        return "Change an user's nickname";
    }
}
