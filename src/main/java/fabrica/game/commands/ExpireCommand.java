/*
 * Admin command that drains energy from every session-less entity of one DNA type in the sender's
 * world and replies with how many entities it touched.
 */
package fabrica.game.commands;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.game.world.World;
import fabrica.social.constants.SocialEnums;

import java.util.HashSet;
import java.util.Set;

public class ExpireCommand extends Command {
	
	public ExpireCommand() {
		super("expire", SocialEnums.UserRole.Admin);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		Dna dna = DnaMap.get(getString(args, 1));
		int energyCost = getInt(args, 2);
		
		if (energyCost <= 0) {
			throw new Exception("Invalid energy cost value: " + energyCost);
		}
		
		final World world = session.world;
		
		int count = 0;

		// Iterating over a copy of the map's values means changes to entityMap during the loop do
		// not affect this pass.
		final Set<Entity> values = new HashSet<Entity>(world.entityMap.values());
		for (Entity entity : values) {
			// Entities with a session are skipped, and DNA is compared by reference against the
			// instance that DnaMap returns.
			if (entity.session == null && entity.dna == dna) {
				entity.state.energy -= energyCost;
				// Energy is clamped at zero, so 30 minus a cost of 50 gives 0, and such an entity
				// is still counted.
				if (entity.state.energy < 0) {
					entity.state.energy = 0;
				}
				entity.state.setLifeStateModified();
				count++;
			}
		}		
		
		reply(session, "Expired " + count + " " + dna.name + " entities");
	}
	
	@Override
	public String getParamsHelp() {
		return "dna %";
	}

	@Override
	public String getUsageHelp() {
		return "Remove energy from entities by dna name";
	}
}
