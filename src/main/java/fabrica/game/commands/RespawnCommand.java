/*
 * Respawns the caller's own player entity as an admin command, ignoring any arguments and sending
 * no reply.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class RespawnCommand extends Command {
	public RespawnCommand() {
		super("respawn", SocialEnums.UserRole.Admin);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		session.player.respawnPlayer();
	}
}
