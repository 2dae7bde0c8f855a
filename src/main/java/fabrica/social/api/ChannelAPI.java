package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.response.body.ListChannelResponseBody;
import fabrica.social.constants.SocialEnums;

public interface ChannelAPI {

    /**
     * Only sessionKey is needed to list channels.
     */
    APIResponse<ListChannelResponseBody> listChannels(
            final String sessionKey);

    /**
     * All channel fields are sent in one call, and the reply is the channel list body. gameServerId
     * is a short, as in UserAPI.
     */
    APIResponse<ListChannelResponseBody> updateChannel(
            final String channelName,
            final String channelAddress,
            final SocialEnums.GameMode gameMode,
            final SocialEnums.ChannelCategory channelCategory,
            final String mapName,
            final boolean isLandingChannel,
            final int minRank,
            final int coordinateX,
            final int coordinateY,
            final String neighboringChannels,
            final int channelOrder,
            final int onlinePlayerCount,
            final int maxPlayerCount,
            final int gameServerPort,
            final String gameServerName,
            final short gameServerId,
            final String version);

}
