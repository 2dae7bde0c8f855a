/*
 * Handles the server's acceptance of a travel request. It marks the session as travelling between
 * servers, stops it, and records the destination channel, with the requested location, as the
 * connected channel.
 */
package fabrica.session.event;

import fabrica.api.session.TravelRequest;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.utils.Log;

public class TravelAcceptedEvent extends Event<ClientSession, TravelRequest> {

    public TravelAcceptedEvent() {
        super((byte) 25);
    }

    @Override
    protected TravelRequest create() {
        return new TravelRequest();
    }

    @Override
    public void onTriggered(final ClientSession session, final TravelRequest data) {
        // This is set before the session is stopped, so the flag is already in place when
        // stopCurrentSession runs.
        session.setIsInterServerTraveling(true);

        fabrica.C.sessionManager.stopCurrentSession();

        // The destination is looked up by channel key among the known channels, and its location
        // is replaced with the one from the request.
        final ChannelInfo newConnectedChannel = fabrica.C.channelInfoManager.findByChannelKey(data.channelKey);
        newConnectedChannel.setLocation(data.location);

        // update connected channel
        fabrica.C.sessionManager.setConnectedChannel(newConnectedChannel);

        if (Log.verbose) Log.v("Traveling to channel " + newConnectedChannel);
    }

}
