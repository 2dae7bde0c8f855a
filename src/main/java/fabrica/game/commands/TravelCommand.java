/*
 * Moves a named online player to a channel chosen by name, building the destination from a
 * location string. For a private channel the location is the public user key of the user named in
 * the fourth param, looked up through the social user API; for a public channel it is an optional
 * fourth param. Failed lookups throw before any reply or travel request is sent.
 */
package fabrica.game.commands;

import fabrica.Api;
import fabrica.api.response.APIResponse;
import fabrica.game.S;
import fabrica.game.channel.Channel;
import fabrica.game.channel.ChannelDestination;
import fabrica.game.session.Session;
import fabrica.game.utils.SessionWrapper;
import fabrica.social.api.UserAPI;
import fabrica.social.api.response.body.GetUserInfoResponseBody;
import fabrica.social.constants.SocialEnums;

public class TravelCommand extends Command {
  public TravelCommand() {
    super("travel", SocialEnums.UserRole.Moderator);
  }

  @Override
  public void execute(final Session session, final String... params) throws Exception {
    final String username = getString(params, 1);
    final Session userSession = S.server.findSessionByUsername(username);
    if ( userSession == null ) {
      throw new Exception("Can't find user session: " + username);
    }

    final String channelName = getString(params, 2);
    final Channel channel = S.channels.get(channelName);
    if ( channel == null ) {
      throw new Exception("Invalid channel: " + channelName);
    }

    String location;
    if ( channel.state.isPrivate()) {
      // private
      String toUser = getString(params, 3);
      final UserAPI userAPI = Api.social.userAPI();
      APIResponse<GetUserInfoResponseBody> userInfoAPIResponse = userAPI.getUserInfoByUsername(toUser);

      // Only an ERROR status throws; otherwise the body's public user key becomes the location.
      if(userInfoAPIResponse.getStatus() == APIResponse.Status.ERROR){
        throw new SessionWrapper.UserNotFoundException(userInfoAPIResponse.getMessage());
      }
      location = userInfoAPIResponse.getBody().getPublicUserKey();
      reply(session, username + " traveling to " + toUser + "'s " + channelName);
    } else {
      // public
      if ( params.length == 4) {
        location = getString(params, 3);
      } else {
        location = "";
      }
      reply(session, (username + " traveling to " + channelName + " " + location).trim());
    }

    // The destination is resolved with the target player's session key and user key, not the
    // caller's.
    final ChannelDestination destination = channel.getDestinationForSession(location, userSession.getState().sessionKey, userSession.user.userKey);
    userSession.requestTravel(destination);
  }

  @Override
  public String getParamsHelp() {
    return "username channel [location | clan-tag]";
  }

  @Override
  public String getUsageHelp() {
    return "Travel 'username' to 'channel' at 'location' or 'clan-tag' if private";
  }
}
