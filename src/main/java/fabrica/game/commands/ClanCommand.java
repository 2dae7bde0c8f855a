/*
 * Admin command that rewrites an online player's clan membership only in the player's local state,
 * without calling the social API. A clan argument of "0" clears the membership; any other value is
 * resolved through S.clanManager and applied together with a rank byte. Both paths flag the change
 * with setCreationStateModified.
 */
package fabrica.game.commands;

import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.constants.SocialEnums;

public class ClanCommand extends Command {
	
	public ClanCommand() {
		super("clan", SocialEnums.UserRole.Admin);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		String username = getString(args, 1);
		Session userSession = S.server.findSessionByUsername(username);
		if (userSession == null) {
			throw new Exception("Can't find user session: " + username);
		}
		
		// The literal "0" is checked before any lookup, so it can never be resolved as a clan tag
		// or id.
		String clanTag = getString(args, 2);
		
		if (clanTag.equals("0")) {
			userSession.player.state.clanId = 0;
			userSession.player.state.setCreationStateModified();
			
			reply(session, userSession.user + " was removed from clan");
		} else {			
			// The role is parsed before the clan lookup, so a value outside the byte range of -128
			// to 127 fails first.
			byte clanRole = getByte(args, 3);
			ClanInfo clan = S.clanManager.findByTagOrId(clanTag);
			if (clan == null) {
				throw new Exception("Can't find clan: " + clanTag);
			}
			
			userSession.player.state.clanId = clan.getId();
			userSession.player.state.rank = clanRole;
			userSession.player.state.setCreationStateModified();
			reply(session, userSession.user + " is now in clan " + clan.getTag());
		}
	}

	@Override
	public String getParamsHelp() {
		return "user clan[id | tag] role";
	}

	@Override
	public String getUsageHelp() {
		return "Change the user clan locally";
	}
}
