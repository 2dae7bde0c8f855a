package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.response.body.ListChannelResponseBody;
import fabrica.social.constants.SocialEnums;

public interface ChannelAPI {

    /**
     * Only auth is needed to list channels.
     */
    APIResponse<ListChannelResponseBody> listChannels(
            final String auth);

    /**
     * All channel fields are sent in one call, and the reply is the channel list body. gameId is a
     * short, as in UserAPI.
     */
    APIResponse<ListChannelResponseBody> updateChannel(
            final String auth,
            final String channelKey,
            final SocialEnums.GameMode type,
            final SocialEnums.ChannelCategory category,
            final String name,
            final boolean isPublic,
            final int maxPlayers,
            final int level,
            final int levelLimit,
            final String description,
            final int economyRate,
            final int materialBuffLevel,
            final int skillBuffLevel,
            final int silverBuffLevel,
            final String url,
            final short gameId,
            final String extra);

}
