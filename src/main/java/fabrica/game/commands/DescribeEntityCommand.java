/*
 * Moderator command that parses an entity id, looks it up in the sender's world and replies with
 * that entity's describe() text. A non-numeric id throws NumberFormatException, which Commander
 * reports along with this command's parameter help.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.social.constants.SocialEnums;

public class DescribeEntityCommand extends Command {
	
	public DescribeEntityCommand() {
		super("describe", SocialEnums.UserRole.Moderator);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		Entity entity = session.world.getEntity(Long.parseLong(getString(args, 1)));
		reply(session, entity.describe());
	}
	
	@Override
	public String getParamsHelp() {
		return "describe [entityid]";
	}

	@Override
	public String getUsageHelp() {
		return "Describe entity properties";
	}
}
