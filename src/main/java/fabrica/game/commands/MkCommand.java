/*
 * Spawns copies of a named DNA within range 5 of the caller's player position, optionally
 * overriding their quality and scaling their health and energy. Two argument layouts are accepted,
 * "amount dna [quality [healthFactor]]" and "dna [quality]"; parsing tries the first and falls
 * back to the second. After spawning, the action is tracked, logged, echoed and the caller's
 * vision refreshed.
 */
package fabrica.game.commands;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

public class MkCommand extends Command
{
    public MkCommand()
    {
        super("mk", SocialEnums.UserRole.Admin);
    }

    @Override
    public void execute(Session session, String... args) throws Exception
    {
        // <amount, dnaName, quality, healthFactor>
        String dnaName = null;
        // -1 means no quality was given; spawned entities then keep their defaults and the health
        // factor is not applied.
        float quality = -1;
        int amount = 1;
        float health = 1f;

        try
        {
            amount = getInt (args, 1);
            dnaName = getString (args, 2);
            if (args.length >= 4)
            {
                quality = getFloat (args, 3);
            }
            if (args.length >= 5)
            {
                health = getFloat (args, 4);
            }
        }
        catch (Throwable e)
        {
            // Any failure in the long form, as in "/mk rock 0.8" where "rock" is not an integer,
            // restarts parsing as amount 1, the DNA from the second argument, and quality from the
            // third only when exactly three arguments exist.
            amount = 1;
            dnaName = getString (args, 1);
            if (args.length == 3)
            {
                quality = getFloat (args, 2);
            }
        }

        if (!DnaMap.contains (dnaName))
        {
            throw new Exception ("Can't find DNA with name: " + dnaName);
        }

        Entity entity = session.player;

        final String finalDnaName = dnaName;
        final int finalAmount = amount;

        Dna dna = DnaMap.get(finalDnaName);
        for (int i = 0; i < finalAmount; ++i)
        {
            Entity spawned = session.world.spawnDnaInRange(dna, entity.pos.x, entity.pos.y, 5f);

            if (quality != -1)
            {
                spawned.state.quality = quality;
                spawned.updateDefense(0);
                spawned.state.setCreationStateModified();
                // Health and energy are the DNA's base values scaled by the factor; base health
                // 200 with factor 0.5 gives 100.
                spawned.state.health = dna.health * health;
                spawned.state.energy = dna.energy * health;
            }
        }

        S.eventTracker.postTrackAdminEvent(session.user.userKey + "|" + session.user.username, session.world.name, "mk", dna.name, finalAmount);

        Log.report(entity + " created " + finalAmount + " of " + dna.name + " @ " + entity.pos + " - " + entity.world);
        reply(session, entity + " created " + finalAmount + " of " + dna.name + " @ " + entity.pos);
        session.refreshVision();
    }

    @Override
    public String getParamsHelp()
    {
        return "dna [amount]";
    }

    @Override
    public String getUsageHelp()
    {
        return "Gives material [amount (default 1)] 'dna(s)' to build";
    }
}
