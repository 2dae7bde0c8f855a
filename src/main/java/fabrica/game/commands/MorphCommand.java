/*
 * Turns a named online user's player entity into another DNA, as an admin command taking "username
 * dna". The user session, its player entity and the DNA name are each checked in turn, and a
 * missing one aborts with a message before anything changes.
 */
package fabrica.game.commands;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.social.constants.SocialEnums;

public class MorphCommand extends Command
{
    public MorphCommand() {
        super ("morph", SocialEnums.UserRole.Admin);
    }

    @Override
    public void execute(Session session, String... args) throws Exception
    {
        String username = getString(args, 1);
        String dnaName = getString(args, 2);

        Session userSession = S.server.findSessionByUsername (username);
        if (userSession == null)
        {
            throw new Exception ("Can't find user session: " + username);
        }

        Entity entity = userSession.player;
        // A session without a player entity is reported separately from an unknown username.
        if (entity == null)
        {
            throw new Exception ("Can't find user: " + username);
        }

        if (!DnaMap.contains(dnaName))
        {
            throw new Exception("Can't find DNA with name: " + dnaName);
        }

        Dna dna = DnaMap.get (dnaName);
        entity.morph (dna, false);

        reply (session, "Morphed " + username + " to " + dna);
        // Vision is refreshed on the caller's session, not on the morphed user's.
        session.refreshVision();
    }

    @Override
    public String getParamsHelp() {
        return "username dna";
    }

    @Override
    public String getUsageHelp() {
        return "Morph user to another dna";
    }
}
