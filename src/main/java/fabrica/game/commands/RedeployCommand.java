/*
 * Reloads DNA definitions from the data file and carries them through the running server: the DNA
 * map is rebuilt, then every channel and each of its worlds reloads, and every entity in those
 * worlds has its DNA looked up again by id. Counts of DNAs, channels, worlds and entities are
 * reported back.
 */
package fabrica.game.commands;

import fabrica.api.dna.DnaList;
import fabrica.api.dna.DnaMap;
import fabrica.game.S;
import fabrica.game.channel.Channel;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.game.world.World;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.dao.Dao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class RedeployCommand extends Command
{
    public RedeployCommand()
    {
        super ("redeploy", SocialEnums.UserRole.Admin);
    }

    @Override
    public void execute(Session session, String... args) throws Exception
    {
        try
        {
            Dao<DnaList> dnaDao = S.daoProvider.get(S.Keys.Data, "dnas.dat");
            DnaList dnaList = new DnaList ();
            dnaDao.load(dnaList);
            // DnaMap must be reinitialised before the loops below, so that the entity lookups
            // return the new definitions.
            DnaMap.init (dnaList);

            int dnaCount = DnaMap.listAll ().size ();


            int channelCount = 0;
            int worldCount = 0;
            int entityCount = 0;

            // Channels, worlds and entities are each iterated over a copy, which keeps every loop
            // independent of changes that reload makes to the live maps.
            Collection<Channel> channels = new ArrayList<>(S.channels.values ());
            for (Channel channel : channels)
            {
                channel.reload();
                ++channelCount;

                Set<World> worlds = new HashSet<> (channel.worlds.values ());

                for (World world : worlds)
                {
                    world.reload (channel);
                    ++worldCount;

                    Set<Entity> entities = new HashSet<> (world.entityMap.values ());
                    for (Entity entity : entities)
                    {
                        entity.dna = DnaMap.get (entity.state.dnaId);
                        ++entityCount;
                    }
                }
            }

            reply (session, "Redeployed " + dnaCount + " dnas in " + channelCount + " channels");
            reply (session, "Redeployed " + worldCount + " worlds, " + entityCount + " entities");

        } catch (IOException e)
        {
            // Only IOException is wrapped with a message; other exceptions propagate as thrown.
            throw new Exception ("Redeploy error", e);
        }

    }
}
