/*
 * Teleports a named online user either to explicit coordinates or to another online user's current
 * position, as a moderator command. Exactly four arguments mean "username x y"; any other count
 * reads the third argument as the destination username.
 */
package fabrica.game.commands;

import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.social.constants.SocialEnums;

public class MoveCommand extends Command {
	public MoveCommand() {
		super ("move", SocialEnums.UserRole.Moderator);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		String username = getString(args, 1);

		Session userSession = S.server.findSessionByUsername(username);
		if (userSession == null) {
			throw new Exception ("Can't find user session: " + username);
		}

		float x;
		float y;

		if(args.length == 4) {
			x = getFloat(args, 2);
			y = getFloat(args, 3);
			// Bounds come from the caller's world size, not the moved user's, and run from 0 up to
			// but excluding size; with size 512, x = 512 is rejected.
			if (x < 0 || x >= session.world.size) {
				throw new Exception ("Invalid x value: " + x);
			}

			if (y < 0 || y >= session.world.size) {
				throw new Exception ("Invalid y value: " + y);
			}

		} else {
			String targetUser = getString(args, 2);

			Session targetSession = S.server.findSessionByUsername(targetUser);
			if (targetSession == null) {
				throw new Exception ("Can't find user session to go: " + targetUser);
			}
			x = targetSession.player.pos.x;
			y = targetSession.player.pos.y;

		}

		Entity entity = userSession.player;
		entity.teleport (x, y);

		session.refreshVision();
		reply(session, entity + " moved to " + entity.pos);
	}

	@Override
	public String getParamsHelp() {
		return "username x y";
	}

	@Override
	public String getUsageHelp() {
		return "Teleport 'username' to 'x' and 'y' position";
	}
}
