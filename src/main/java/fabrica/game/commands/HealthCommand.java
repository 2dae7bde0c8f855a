/*
 * Reads or overwrites a named user's entity health for an admin, choosing by argument count:
 * exactly three arguments write, any other count reads. The user is looked up through
 * SessionWrapper by username in both branches.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.game.utils.SessionWrapper;
import fabrica.social.constants.SocialEnums;

public class HealthCommand extends Command
{
    public HealthCommand()
    {
        super ("health", SocialEnums.UserRole.Admin);
    }

    /**
     * Get or modify user's health value
     *
     * @param session Session who requested the action
     * @param args Command line
     * @throws Exception bad parameters, notify player
     */
    @Override
    public void execute (Session session, String... args) throws Exception
    {
        String username = getString(args, 1);
        if (args.length == 3)
        {
            // No range check is applied, so zero or negative integers are stored as given.
            int value = getInt(args, 2);

            SessionWrapper sessionWrapper = SessionWrapper.findByUsername(username);
            sessionWrapper.getEntityState().health = value;
            // The life state is flagged as modified before the wrapper is flushed.
            sessionWrapper.getEntityState().setLifeStateModified();
            sessionWrapper.flush();

            reply(session, username + " health changed to " + value);
        }
        else
        {
            SessionWrapper sessionWrapper = SessionWrapper.findByUsername (username);
            reply(session, username + " health is " + sessionWrapper.getEntityState().health);
        }
    }

    @Override
    public String getParamsHelp()
    {
        return "username [health]";
    }

    @Override
    public String getUsageHelp()
    {
        return "Get or set user's health";
    }
}
