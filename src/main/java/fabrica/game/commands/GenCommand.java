/*
 * Admin command that fills the sender's world with generated content through WorldUtils and
 * replies with the count that WorldUtils returns. The first argument picks the mode
 * case-insensitively: "t" for terrain, "e" for entities, "s" for spawning over a number of cycles.
 * Any other word is taken as a DNA name with an amount. Every branch calls session.refreshVision()
 * after generating.
 */
package fabrica.game.commands;

import fabrica.api.dna.DnaMap;
import fabrica.game.session.Session;
import fabrica.game.utils.WorldUtils;
import fabrica.game.world.World;
import fabrica.social.constants.SocialEnums;

public class GenCommand extends Command {
	
	public GenCommand() {
		super("gen", SocialEnums.UserRole.Admin);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		final World world = session.world;

		String param = getString(args, 1);
		int count;
		
		if ("t".equalsIgnoreCase(param)) {
			count = WorldUtils.generateTerrain(world);
			reply(session, "Generated " + count + " terrain entities");
			session.refreshVision();
			
		} else if ("e".equalsIgnoreCase(param)) {
			count = WorldUtils.generateEntities(world);
			reply(session, "Generated " + count + " entities");
			session.refreshVision();

		} else if ("s".equalsIgnoreCase(param)) {
			// The "s" mode needs a cycle count as the second argument; without one, indexing
			// throws and Commander shows the parameter help.
			int cycles = getInt(args, 2);
			count = WorldUtils.spawnTerrainEntities(world, cycles);
			reply(session, "Spawned " + count + " entities");
			session.refreshVision();
		} else {
			// Because "t", "e" and "s" are matched first, a DNA with one of those names cannot be
			// spawned through this branch.
			String dnaName = getString(args, 1);
			int amount = getInt(args, 2);
			count = WorldUtils.spawnTerrainByDna(world, amount, DnaMap.get(dnaName));
			reply(session, "Spawned " + count + " " + dnaName + " as terrain entities");
			session.refreshVision();
		}
	}

	@Override
	public String getParamsHelp() {
		return "[t | e | dna %]";
	}
	
	@Override
	public String getUsageHelp() {
		return "Generate [t = terrain] [e = map] [dna %] entities";
	}
}
