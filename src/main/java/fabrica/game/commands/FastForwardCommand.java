/*
 * Admin command that passes a minute count to the world's setFastForwardMinutes and names the
 * world's channel in the reply. The count is parsed as an int and is not range-checked here.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class FastForwardCommand extends Command {
	
	public FastForwardCommand() {
		super("fast-forward", SocialEnums.UserRole.Admin);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		int minutes = getInt(args, 1);
		session.world.setFastForwardMinutes(minutes);
		reply(session, "Fast-forward " + minutes + " at " + session.world.getChannel().channelName);
	}
	
	@Override
	public String getUsageHelp() {
		return "Fast-forward evolution";
	}
	
	@Override
	public String getParamsHelp() {
		return "minutes";
	}
}
