/*
 * Rebuilds the fixed map entities of the caller's world: those with clan id -2 are deactivated,
 * WorldUtils.generateEntities then creates a new set, and the reply gives both counts.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.game.utils.WorldUtils;
import fabrica.game.world.Entity;
import fabrica.game.world.World;
import fabrica.social.constants.SocialEnums;

import java.util.HashSet;
import java.util.Set;

public class RegenCommand extends Command {
	public RegenCommand() {
		super("regen", SocialEnums.UserRole.Moderator);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		World world = session.world;
		int rmcount = 0;

		// Fixed map entities carry clan id -2
		Set<Entity> values = new HashSet<> (world.entityMap.values ());
		for (Entity entity : values) {
			if (entity.state.clanId == -2) {
				entity.setActive (false);
				++rmcount;
			}
		}

		// Removal runs first, so the newly generated entities are not deactivated by the loop
		// above.
		int count = WorldUtils.generateEntities(world);
		reply(session, "Removed " + rmcount + ", generated " + count);
		session.refreshVision();
	}

	@Override
	public String getUsageHelp() {
		return "Remove and regenerate all fixed map entities";
	}
}
