/*
 * Changes an online player's clan role through the social clan API and then mirrors the result
 * locally. It first fetches the player's clan using the player's own session key, then calls
 * updateMember with that clan's key, the public user key and the new role. The local rank and
 * clanMemberRole are written only after both API calls return OK. API failures are replied as text
 * rather than thrown, so they never reach Commander's error path.
 */
package fabrica.game.commands;

import fabrica.Api;
import fabrica.api.response.APIResponse;
import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.constants.SocialEnums;

public class ClanRoleCommand extends Command {
	
	public ClanRoleCommand() {
		super("clan-role", SocialEnums.UserRole.Moderator);
	}
	
	@Override
	public void execute(Session session, String... args) throws Exception {
		String username = getString(args, 1);
		Session userSession = S.server.findSessionByUsername(username);
		if (userSession == null) {
			throw new Exception("Can't find user session: " + username);
		}
		
		String clanRoleName = getString(args, 2);
		// The role tag is converted before any API call, so a bad tag stops the command without
		// any remote request.
		SocialEnums.ClanMemberRole newRole = SocialEnums.convertFromClanMemberRoleTag(clanRoleName);
		
		APIResponse<ClanWithMemberInfo> clanInfoResponse = Api.social.clanAPI().getClanWithMemberInfo(userSession.getState().sessionKey);
		if (clanInfoResponse.getStatus() == APIResponse.Status.OK) {
			
			APIResponse<Void> response = 
					Api.social.clanAPI().updateMember(
							clanInfoResponse.getBody().getClanInfo().getClanKey(),
							userSession.user.publicUserKey,
							newRole,
							userSession.getState().sessionKey);
			
			if (response.getStatus() == APIResponse.Status.OK) {
				// The rank byte is the role's numeric id narrowed by the cast, which keeps the
				// player-state rank and the user's clanMemberRole in step.
				userSession.player.state.rank = (byte)newRole.getId();
				userSession.user.clanMemberRole = newRole;
				userSession.player.state.setCreationStateModified();
				reply(session, userSession.user + " is now " + newRole);
			} else {
				reply(session, userSession.user + ": " + response.getMessage());	
			}
		} else {
			reply(session, userSession.user + " is not in a clan: " + clanInfoResponse.getMessage());
		}
	}

	@Override
	public String getParamsHelp() {
		return "user role (Leader|CoLeader|Member)";
	}

	@Override
	public String getUsageHelp() {
		return "Change the user clan role";
	}
}
