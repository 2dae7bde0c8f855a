/*
 * Sets or clears the god-mode bit, the lowest bit of a named online user's state flags, and
 * reports the resulting mode to the admin.
 */
package fabrica.game.commands;

import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class GodCommand extends Command
{
    public GodCommand()
    {
        super ("god", SocialEnums.UserRole.Admin);
    }

    /**
     * Toggle user's god mode
     *
     * @param session Session who requested the action
     * @param args Command line
     * @throws Exception bad parameters, notify player
     */
    @Override
    public void execute (Session session, String... args) throws Exception
    {
        boolean enabled = true;

        String username = getString(args, 1);

        Session userSession = S.server.findSessionByUsername(username);
        if (userSession == null)
        {
            throw new Exception("Can't find user session: " + username);
        }

        if (userSession.getState() == null)
        {
            throw new Exception("User state is null for: " + username);
        }

        // Only the literal lowercase "on" enables; "off", "ON", a missing word or anything else
        // goes to the clearing branch.
        if ("on".equals(getString(args, 2)))
        {
            userSession.getState().flags |= 0x1;
        }
        else if ((userSession.getState().flags & 0x1) == 1)
        {
            userSession.getState().flags ^= 0x1;
        }

        reply(session, userSession.user + " god mode is " + ((userSession.getState().flags & 0x1) == 1 ? enabled : false));
    }

    @Override
    public String getParamsHelp()
    {
        return "username [on|off]";
    }

    @Override
    public String getUsageHelp()
    {
        return "Makes user invencible";
    }
}
