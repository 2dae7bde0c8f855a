/*
 * Implements the moderator command that bans a user for a given span or lifts a ban. The ban is
 * first requested from the social admin API, and S.blacklist is updated only after that call
 * returns OK. A fresh ban also stops the target's live session, if one exists. Argument index 0
 * holds the command token, so the user arguments start at index 1.
 */
package fabrica.game.commands;

import fabrica.Api;
import fabrica.api.Failure;
import fabrica.api.response.APIResponse;
import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.game.utils.SessionWrapper;
import fabrica.social.api.AdminAPI;
import fabrica.social.constants.SocialEnums;

public class BanCommand extends Command {
	
	public BanCommand() {
		super("ban", SocialEnums.UserRole.Moderator);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		String username = getString(args, 1);
		String time = getString(args, 2);
		
		SessionWrapper sessionWrapper = SessionWrapper.findByUsername(username);
		
		// Only the exact lowercase word "off" unbans; any other second argument is treated as a
		// number of units.
		if ("off".equals(time)) {
			AdminAPI adminAPI = Api.social.adminAPI();
			APIResponse<Void> response = adminAPI.unbanUser(username, session.user.userKey);
			if (response.getStatus() == APIResponse.Status.OK) {
				S.blacklist.remove(sessionWrapper.user.userKey);
				reply(session, "Unbanned " + username);
			} else {
				reply(session, "Failed to unban: " + username);
			}
		} else {
			String sufix = getString(args, 3);
			long multiplier;
			
			// The multiplier converts the unit into minutes; an unknown unit throws, and Commander
			// turns that into a help reply.
			if ("min".equals(sufix)) {
				multiplier = 1;
			} else if ("hour".equals(sufix)) {
				multiplier = 60;
			} else if ("day".equals(sufix)) {
				multiplier = 24 * 60;
			} else {
				throw new Exception("Invalid time: " + sufix);
			}
			
			// The span becomes milliseconds, so "/ban bob 2 hour" gives 2 * 1000 * 60 * 60 =
			// 7,200,000 ms; a non-numeric time throws NumberFormatException.
			long amount = Long.parseLong(time) * 1000 * 60 * multiplier;
			final Long dueTime = System.currentTimeMillis() + amount;
			
			AdminAPI adminAPI = Api.social.adminAPI();
			// The due time is an absolute epoch-millisecond value, sent to the API as a decimal
			// string and stored as a Long in S.blacklist.
			APIResponse<Void> response = adminAPI.banUser(sessionWrapper.user.userKey, session.user.userKey, Long.toString(dueTime));
			if (response.getStatus() == APIResponse.Status.OK) {
				S.blacklist.put(sessionWrapper.user.userKey, dueTime);
				reply(session, "Banned " + username + " for " + time + " " + sufix);
				// The target may be offline, in which case the ban is only recorded.
				if (sessionWrapper.getSession() != null) {
		 			sessionWrapper.getSession().stopWithMessage((byte)0, new Failure(Failure.BANNED, time));	
				}
			} else {
				reply(session, "Failed to ban: " + username);
			}
		}
	}
	
	@Override
	public String getParamsHelp() {
		return "username [off|time] [min|hour|day]";
	}

	@Override
	public String getUsageHelp() {
		return "Ban / unban user";
	}
}
