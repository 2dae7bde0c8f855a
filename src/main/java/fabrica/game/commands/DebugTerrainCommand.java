/*
 * Debug command with two modes. Given an entity id, it sets the debug flag on that entity's move
 * task. With no argument, it prints a 20 by 20 text map of terrain around the issuing player to
 * the server's standard output, not to the chat.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.social.constants.SocialEnums;

public class DebugTerrainCommand extends Command {

	public DebugTerrainCommand() {
		super("dt", SocialEnums.UserRole.Admin);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		
		if (args.length > 1) {
			Entity entity = session.world.getEntity(Long.parseLong(args[1]));
			entity.tasks.moveTask().debug = true;
		} else {	
			System.out.println(printTerrain(session.player));
		}
	}

	private String printTerrain(Entity around) {
		StringBuilder sb = new StringBuilder("\n");
		// Offsets run from -10 to 9 on both axes, so the player's "@" sits one cell above and left
		// of the exact centre; rows follow y and columns follow x.
		for (int i = -10; i < 10; i++) {
			for (int j = -10; j < 10; j++) {
				if (i == 0 && j == 0) {
					sb.append(" @ ");
				} else {
					// Only cells whose density is exactly 100 print as "X"; every other value
					// prints as "_".
					sb.append(around.world.terrain.getDensity(around.state.x + j, around.state.y + i) == 100? " X " : " _ ");	
				}
			}
			
			sb.append("\n");
		}
		return sb.toString();
	}

	@Override
	public String getParamsHelp() {
		return "dt";
	}
	
	@Override
	public String getUsageHelp() {
		return "Prinst the terrain information on the server (debug purpose only)";
	}
}
