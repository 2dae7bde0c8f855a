/*
 * Admin command that reads or sets a user's energy, found through SessionWrapper.findByUsername.
 * Exactly three tokens, as in "/energy bob 50", select the write path; any other count only
 * reports the current value.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.game.utils.SessionWrapper;
import fabrica.social.constants.SocialEnums;

public class EnergyCommand extends Command {
	
	public EnergyCommand() {
		super("energy", SocialEnums.UserRole.Admin);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		String username = getString(args, 1);
		
		if (args.length == 3) {			
			int value = getInt(args, 2);
			SessionWrapper sessionWrapper = SessionWrapper.findByUsername(username);
			// A write sets the value, flags the life state as modified and then flushes the
			// wrapper, in that order.
			sessionWrapper.getEntityState().energy = value;
			sessionWrapper.getEntityState().setLifeStateModified();
			sessionWrapper.flush();
			
			reply(session, username + " energy changed to " + value);
		} else {
			SessionWrapper sessionWrapper = SessionWrapper.findByUsername(username);
			reply(session, username + " energy is " + sessionWrapper.getEntityState().energy);
		}
	}
	
	@Override
	public String getParamsHelp() {
		return "username [energy]";
	}

	@Override
	public String getUsageHelp() {
		return "Get or set user's energy";
	}
}
