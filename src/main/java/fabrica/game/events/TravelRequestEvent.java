/*
 * Handles a player's request to travel to another server or channel. Sessions with no player are
 * ignored, and guest users with role None are denied. Server travel pushes the session to the
 * social server and, on success, sends the request back to the client. Channel travel resolves a
 * destination through the named channel and asks the session to travel there. Travel types other
 * than Server and Channel do nothing.
 */
package fabrica.game.events;

import fabrica.api.Failure;
import fabrica.api.action.Denial;
import fabrica.api.session.TravelRequest;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.api.type.TravelType;
import fabrica.game.S;
import fabrica.game.channel.Channel;
import fabrica.game.channel.ChannelDestination;
import fabrica.game.channel.ChannelValidationException;
import fabrica.game.session.Session;
import fabrica.network.Event;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

public class TravelRequestEvent extends Event<Session, TravelRequest>{

  public TravelRequestEvent() {
    super((byte) 25);
  }
  
  @Override
  public void onTriggered(Session session, TravelRequest data) {
    if(session.player == null) {
      if (Log.verbose) Log.v("Warning: "+session+" triggered event after disconnection");
      return;
    }
    if (session.user.role == SocialEnums.UserRole.None) {
      session.deny(Denial.GuestUser, (short)0);
    } else {
      if (data.travelType == TravelType.Server) {
        // The Travel objective trigger fires before the push is attempted, so it fires even when
        // the push fails.
        session.player.trigger(ObjectiveTriggerType.Travel, null);
        if(session.pushToSocialServer(data.channelKey, data.location)) {
          session.send((byte) 25, data);
        } else {
          // A failed push ends the session with TRAVEL_SERVER_ERROR instead of leaving it waiting.
          session.stopWithMessage((byte) 0, new Failure(Failure.TRAVEL_SERVER_ERROR,""));
        }

      } else if (data.travelType == TravelType.Channel) {

        Channel channel = S.channels.get(data.channel);
        if (channel == null) {
          session.stopWithMessage((byte) 0, new Failure(Failure.INVALID_CHANNEL, data.channel+" not found."));
          Log.report(session + " tried to travel to an invalid channel: " + data.channel);

        } else {
          try {
            // The destination is computed from the session's stored session key, not from a key in
            // the request.
            ChannelDestination destination = channel.getDestinationForSession(data.location,session.getState().sessionKey, session.user.userKey);
            session.requestTravel(destination);
            // The trigger fires only when getDestinationForSession and requestTravel return
            // without throwing.
            session.player.trigger(ObjectiveTriggerType.Travel, null);
          } catch (ChannelValidationException e) {
            // An invalid location in a valid channel ends the session with INVALID_CHANNEL
            // carrying the validation message.
            session.stopWithMessage((byte) 0, new Failure(Failure.INVALID_CHANNEL, e.getMessage()));
            Log.report(session + " tried to travel to an invalid channel location: " + data.location, e);
          }
        }
      }
    }
  }

  @Override
  protected TravelRequest create() {
    return new TravelRequest();
  }

}
