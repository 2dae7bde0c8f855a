/*
 * Sets the counter kept for a named DNA in the caller's current world only, after rejecting
 * non-positive amounts and unknown names. Arguments are the DNA name and then the integer limit.
 */
package fabrica.game.commands;

import fabrica.api.dna.DnaMap;
import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class LimitCommand extends Command
{
    public LimitCommand()
    {
        super ("limit", SocialEnums.UserRole.Admin);
    }

    /**
     * Modify DNA limit
     *
     * @param session Session who requested the action
     * @param args Command line
     * @throws Exception bad parameters, notify player
     */
    @Override
    public void execute (Session session, String... args) throws Exception
    {
        String dnaName = getString(args, 1);
        int amount = getInt(args, 2);
        // Zero and negatives are refused, so any limit set through this command is at least 1.
        if (amount <= 0)
        {
            throw new Exception("Invalid limit value: " + amount);
        }

        if (!DnaMap.contains(dnaName))
        {
            throw new Exception("Can't find DNA with name: " + dnaName);
        }

        session.world.setDnaCounter (DnaMap.get(dnaName), amount);

        reply(session, dnaName + " limit set to " + amount);
    }

    @Override
    public String getParamsHelp() {
        return "dna limit";
    }

    @Override
    public String getUsageHelp() {
        return "Set the [dna] normal to [amount]";
    }
}
