/*
 * Randomly removes a percentage of one DNA's presence in the caller's world, as a moderator
 * command "dna %". Only entities without a session are touched: each may be deactivated if it has
 * that DNA, and each of its child items with that DNA id may be removed, with a separate roll for
 * each. The reply counts deactivated entities and removed items together.
 */
package fabrica.game.commands;

import com.badlogic.gdx.math.MathUtils;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.game.data.EntityData;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.game.world.World;
import fabrica.social.constants.SocialEnums;

import java.util.HashSet;
import java.util.Set;

public class ReduceCommand extends Command
{
    public ReduceCommand()
    {
        super("reduce", SocialEnums.UserRole.Moderator);
    }

    @Override
    public void execute(Session session, String... args) throws Exception
    {
        Dna dna = DnaMap.get(getString(args, 1));
        int percent = getInt(args, 2);

        // Values of 100 or more make every roll succeed and remove everything that matches; zero
        // and negatives are refused.
        if (percent <= 0) {
            throw new Exception("Invalid % value: " + percent);
        }

        World world = session.world;

        int count = 0;

        Set<Entity> values = new HashSet<>(world.entityMap.values ());
        for (Entity entity : values)
        {
            if (entity.session == null)
            {
                // Whole entities match by Dna object identity, child items by numeric DNA id.
                if (entity.dna == dna)
                {
                    // random(99) returns 0 to 99 inclusive, so percent 10 removes on 10 of 100
                    // rolls, exactly 10%.
                    if (MathUtils.random(99) < percent)
                    {
                        entity.setActive(false);
                        ++count;
                    }
                }

                for (EntityData item : entity.state.listChildren())
                {
                    if (item.dnaId == dna.id)
                    {
                        if (MathUtils.random(99) < percent)
                        {
                            entity.state.removeChild(item.id);
                            ++count;
                        }
                    }
                }
            }
        }

        reply(session, "Reduced " + count + " " + dna.name + " entities");
    }

    @Override
    public String getParamsHelp()
    {
        return "dna %";
    }

    @Override
    public String getUsageHelp() {
        return "Remove % entities by dna name";
    }
}
