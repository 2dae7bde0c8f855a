/*
 * Handles clan leader polls. It first confirms that the caller is in a clan and, through the
 * social user API, holds a member role at or above Constants.CLAN_MINIMUM_RANK, then dispatches on
 * the first argument. "abort" and "accept" are reserved to the clan leader and end or confirm the
 * current poll. "status" is accepted but does nothing here, and any other value is taken as the
 * username to vote for. Poll state lives in S.clanManager, and outcomes are broadcast as system
 * chat to the clan's accepted members.
 */
package fabrica.game.commands;

import fabrica.Api;
import fabrica.Constants;
import fabrica.api.message.Chat;
import fabrica.api.response.APIResponse;
import fabrica.api.type.ChatChannel;
import fabrica.game.S;
import fabrica.game.clan.ClanLeaderPoll;
import fabrica.game.clan.ClanSessionData;
import fabrica.game.session.Session;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.api.response.body.GetUserInfoResponseBody;
import fabrica.social.constants.SocialEnums;

/*
  Command to vote for a new clan leader.
 */
public class VoteLeaderCommand extends Command {

  public VoteLeaderCommand() {
    super("voteleader", SocialEnums.UserRole.Player);
  }

  @Override
  public void execute(
          final Session session,
          final String... params) throws Exception {

    String voteFor = getString(params, 1);
    // Clan membership comes from the in-game player state, while the role check below uses the
    // social API's record of the same player, looked up by character name.
    ClanInfo clanInfo = S.clanManager.findById(session.player.state.clanId, false);
    if (clanInfo == null) {
      reply(session, "You're not in a clan!");
      return;
    }

    try {
      APIResponse<GetUserInfoResponseBody> userInfoAPIResponse = Api.social.userAPI().getUserInfoByUsername(session.getState().character.name);
      if (userInfoAPIResponse.getStatus() == APIResponse.Status.OK) {
        GetUserInfoResponseBody userInfo = userInfoAPIResponse.getBody();
        SocialEnums.ClanMemberRole memberRole = userInfo.getClanMemberRole();
        // Ranks are compared by role id, so any role whose id is at least the constant may vote.
        if (memberRole.getId() >= Constants.CLAN_MINIMUM_RANK) {
          ClanSessionData clanSessions = S.clanManager.findClanSessions(session.player.state.clanId);
          // intercept aborts
          if ("abort".equals(voteFor)) {
            // only clan leader
            if (memberRole == SocialEnums.ClanMemberRole.Leader) {
              // There's an ongoing poll?
              if (S.clanManager.abortPoll(clanInfo)) {
                // abortPoll returns false when there is no poll to abort, and that case is
                // reported only to the caller.
                clanSessions.broadcastToAcceptedMembers(
                        (byte) 11,
                        new Chat(0, ChatChannel.CLAN, "system", "Poll aborted by clan leader")
                );
              } else {
                reply(session, "voteleader: Poll does not exists.");
              }
            } else {
              reply(session, "voteleader: You're not allowed abort a poll.");
            }
          } else if ("accept".equals(voteFor)) {
            if (memberRole == SocialEnums.ClanMemberRole.Leader) {
              // the clan leader accepted a poll change?
              ClanMemberInfo elected = S.clanManager.acceptPoll(clanInfo);
              // acceptPoll returns null both when no poll exists and when the poll has not ended,
              // so the reply cannot tell these cases apart.
              if (elected != null) {
                clanSessions.broadcastToAcceptedMembers(
                        (byte) 11,
                        new Chat(0, ChatChannel.CLAN, "system", "Player " + elected.getUsername() + " was elected as the new leader. Restart the game to see the changes.")
                );
              } else {
                reply(session, "voteleader: poll hasn't ended yet or does not exists.");
              }
            } else {
              reply(session, "voteleader: You're not allowed accept a poll.");
            }
          } else if (!"status".equals(voteFor)) {
            // did the poll started now?
            if (!S.clanManager.hasPoll(clanInfo)) {
              // notify clan members
              clanSessions.broadcastToAcceptedMembers(
                      (byte) 11,
                      new Chat(0, ChatChannel.CLAN, "system", "Player " + session.getState().character.name + " has started a new clan leader poll!")
              );
            }

            // The hasPoll check runs before this vote is recorded, so the start announcement goes
            // out only when no poll existed beforehand; the reply then reports the running total
            // against the poll's minimum.
            ClanLeaderPoll vote = S.clanManager.voteOnLeader(userInfoAPIResponse.getBody(), session.getState().sessionKey, clanInfo, voteFor);
            reply(session, "voteleader: Vote computed. Total votes: " + vote.getTotalVotes() + " minimum required: " + vote.minimumVotesForChange());
            // the vote is a valid and succeded one?
            ClanMemberInfo elected = vote.getElected();
            if (elected != null) {
              String message = "Player " + voteFor + " was elected as the new leader.";
              // The message names voteFor as typed; when the current leader is active, it asks for
              // their approval instead of the restart notice.
              if (vote.isLeaderActive())
                message += "\n But the clan leader has to approve it. If not, the new leader will be accepted in two days.";
              else
                message += "\n Restart the game to see the changes.";
              // notify clan members
              clanSessions.broadcastToAcceptedMembers(
                      (byte) 11,
                      new Chat(0, ChatChannel.CLAN, "system", message)
              );
            }
          }
        } else {
          reply(session, "voteleader: You're not allowed to vote!");
        }
      } else {
        reply(session, "voteleader: Failed retrieving user info. Try again later.");
      }
    } catch (ClanLeaderPoll.VoteException e) {
      // Only VoteException is caught and turned into a reply; any other exception from the lookups
      // or the poll propagates to the caller of execute.
      reply(session, e.getMessage());
    }
  }

  @Override
  public String getUsageHelp() {
    return "/voteclan <desired_leader_username>";
  }
}
