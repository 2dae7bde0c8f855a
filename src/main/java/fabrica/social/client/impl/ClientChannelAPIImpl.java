/*
 * Talks to the social service about game channels: one call registers or refreshes a channel's
 * state, and one lists all channels for a session. Both send string-valued parameter maps through
 * ClientAPIProxy.callSocialAPI. Both parse the JSON reply's channelInfoList array with the same
 * private helper into a ListChannelResponseBody. The helper fills a ChannelInfo from each JSON
 * object, using fixed defaults for absent fields, and parses a nested JSON string of neighboring
 * channels by direction.
 */
package fabrica.social.client.impl;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIProxy;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.api.type.DirectionType;
import fabrica.social.api.ChannelAPI;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.ListChannelResponseBody;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.DateTimeUtils;
import fabrica.utils.SocialUtils;

import java.io.Reader;
import java.util.HashMap;

public class ClientChannelAPIImpl implements ChannelAPI {

    /**
     * Turns every argument into a string parameter, adds a timestamp and a signature, and POSTs
     * the map to api/channel/update. The reply is parsed exactly as in listChannels.
     */
    @Override
    public APIResponse<ListChannelResponseBody> updateChannel(final String channelName, final String channelAddress,
            SocialEnums.GameMode gameMode, SocialEnums.ChannelCategory channelCategory, final String mapName, final boolean isLandingChannel,
            final int minRank, final int coordinateX, final int coordinateY, final String neighboringChannels,
            final int channelOrder, final int onlinePlayerCount, final int maxPlayerCount, final int gameServerPort,
            final String gameServerName, final short gameServerId, final String version) {

        // The same timestamp string goes into both the signature input and the "timestamp"
        // parameter, so both must come from this one value.
        String timestamp = DateTimeUtils.getNumSecondsSinceEpochString();
        // The signed content is only the plain concatenation of channel name, server name and
        // version; for example "lobby", "srv1" and "2" give "lobbysrv12". No other parameter is
        // part of it.
        final String signature = SocialUtils.generateSignature(channelName + gameServerName + version, timestamp);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelName", channelName);
        params.put("channelAddress", channelAddress);
        // Calling toString() on gameMode and channelCategory means a null for either throws a
        // NullPointerException before any request is made.
        params.put("gameMode", gameMode.toString());
        params.put("channelCategory", channelCategory.toString());
        params.put("mapName", mapName);
        params.put("isLandingChannel", Boolean.toString(isLandingChannel));
        params.put("minRank", Integer.toString(minRank));
        params.put("coordinateX", Integer.toString(coordinateX));
        params.put("coordinateY", Integer.toString(coordinateY));
        // The neighbor list goes out under the key "neighboringChannelsStr", the same name the
        // reply uses for its nested JSON string.
        params.put("neighboringChannelsStr", neighboringChannels);
        params.put("channelOrder", Integer.toString(channelOrder));
        params.put("onlinePlayerCount", Integer.toString(onlinePlayerCount));
        params.put("maxPlayerCount", Integer.toString(maxPlayerCount));
        params.put("gameServerPort", Integer.toString(gameServerPort));
        params.put("gameServerName", gameServerName);
        params.put("gameServerId", Short.toString(gameServerId));
        params.put("version", version);
        params.put("timestamp", timestamp);
        params.put("signature", signature);

        Reader reader = ClientAPIProxy.callSocialAPI("api/channel/update", params, ClientAPIProxy.HttpMethod.POST);
        return new ClientAPIResponse<ListChannelResponseBody>(reader) {
            @Override
            public ListChannelResponseBody parseBody(JsonValue json) {
                ListChannelResponseBody responseBody = new ListChannelResponseBody();
                JsonValue channelInfoJsonArray = json.get("channelInfoList");
                // If the reply has no channelInfoList, the body is returned empty rather than
                // null, so callers can iterate it without a null check.
                if (channelInfoJsonArray != null) {
                    for (JsonValue channelInfoJson: channelInfoJsonArray) {
                        ChannelInfo channelInfo = parseChannelInfoJson(channelInfoJson);
                        responseBody.addChannelInfo(channelInfo);
                    }
                }

                return responseBody;
            }
        };
    }

    /**
     * A GET that sends only the session key to api/channel/list/all. Its parsing matches
     * updateChannel, and both rely on parseChannelInfoJson.
     */
    @Override
    public APIResponse<ListChannelResponseBody> listChannels(String sessionKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionKey", sessionKey);
        Reader reader = ClientAPIProxy.callSocialAPI("api/channel/list/all", params, ClientAPIProxy.HttpMethod.GET);
        return new ClientAPIResponse<ListChannelResponseBody>(reader) {
            @Override
            public ListChannelResponseBody parseBody(JsonValue json) {
                ListChannelResponseBody responseBody = new ListChannelResponseBody();
                JsonValue channelInfoJsonArray = json.get("channelInfoList");
                if (channelInfoJsonArray != null) {
                    for (JsonValue channelInfoJson: channelInfoJsonArray) {
                        ChannelInfo channelInfo = parseChannelInfoJson(channelInfoJson);
                        responseBody.addChannelInfo(channelInfo);
                    }
                }
                return responseBody;
            }
        };
    }

    /**
     * Builds one ChannelInfo from a channel JSON object. Absent fields get defaults: strings
     * become null, rank and player counts become 0, port, server id and coordinates become -1, and
     * isUnlocked becomes false.
     */
    private ChannelInfo parseChannelInfoJson(JsonValue channelInfoJson) {
        ChannelInfo channelInfo = new ChannelInfo();

        String channelKey = channelInfoJson.getString("channelKey", null);
        String channelName = channelInfoJson.getString("channelName", null);
        String gameModeTag = channelInfoJson.getString("gameMode", null);
        // The game mode is converted only when its tag is present; a missing tag leaves the field
        // null. The category, type and site tags below go to their converters even when absent.
        SocialEnums.GameMode gameMode = (gameModeTag == null) ? null : SocialEnums.convertFromGameModeTag(gameModeTag);
        String mapName = channelInfoJson.getString("mapName", null);
        int minRank = channelInfoJson.getInt("minRank", 0);
        int onlinePlayerCount = channelInfoJson.getInt("onlinePlayerCount", 0);
        int maxPlayerCount = channelInfoJson.getInt("maxPlayerCount", 0);
        String gameServerAddress = channelInfoJson.getString("gameServerAddress", null);
        // Port, server id and coordinates default to -1 rather than 0, so an absent value can be
        // told apart from a real zero.
        int gameServerPort = channelInfoJson.getInt("gameServerPort", -1);
        String gameServerName = channelInfoJson.getString("gameServerName", null);
        short gameServerId = channelInfoJson.getShort("gameServerId", (short)-1);
        String version = channelInfoJson.getString("version", null);
        int availability = channelInfoJson.getInt("availability", 0);
        String publicUserKey = channelInfoJson.getString("publicUserKey", null);
        String username = channelInfoJson.getString("username", null);
        String channelCategoryTag = channelInfoJson.getString("channelCategory", null);
        SocialEnums.ChannelCategory channelCategory = SocialEnums.convertFromChannelCategoryTag(channelCategoryTag);
        String channelTypeTag = channelInfoJson.getString("channelType", null);
        SocialEnums.ChannelType channelType = SocialEnums.convertFromChannelTypeTag(channelTypeTag);
        String snsSiteTag = channelInfoJson.getString("snsSite", null);
        SocialEnums.SocialNetworkSite snsSite = SocialEnums.convertFromSnsSiteTag(snsSiteTag);
        boolean isUnlocked = channelInfoJson.getBoolean("isUnlocked", false);
        int coordinateX = channelInfoJson.getInt("coordinateX", -1);
        int coordinateY = channelInfoJson.getInt("coordinateY", -1);

        channelInfo.setChannelKey(channelKey);
        channelInfo.setChannelName(channelName);
        channelInfo.setGameMode(gameMode);
        channelInfo.setMapName(mapName);
        channelInfo.setMinRank(minRank);
        channelInfo.setOnlinePlayerCount(onlinePlayerCount);
        channelInfo.setMaxPlayerCount(maxPlayerCount);
        channelInfo.setGameServerAddress(gameServerAddress);
        channelInfo.setGameServerPort(gameServerPort);
        channelInfo.setGameServerName(gameServerName);
        channelInfo.setGameServerId(gameServerId);
        channelInfo.setVersion(version);
        channelInfo.setAvailability(availability);
        channelInfo.setPublicUserKey(publicUserKey);
        channelInfo.setUsername(username);
        channelInfo.setChannelCategory(channelCategory);
        channelInfo.setChannelType(channelType);
        channelInfo.setSnsSite(snsSite);
        channelInfo.setIsUnlocked(isUnlocked);
        channelInfo.setCoordinateX(coordinateX);
        channelInfo.setCoordinateY(coordinateY);

        // The parser is created for each channel object and is only needed for the nested neighbor
        // string.
        JsonReader jsonReader = new JsonReader();
        // This field holds JSON text nested inside a string, so it is parsed a second time.
        String neighboringChannelsJsonStr = channelInfoJson.getString("neighboringChannelsStr", null);
        // A missing neighbor string skips the block entirely and leaves no neighbors set.
        JsonValue neighboringChannelsJson = neighboringChannelsJsonStr == null ? null : jsonReader.parse(neighboringChannelsJsonStr);
        if (neighboringChannelsJson != null) {
            // Only these four directions are read. The nested object is keyed by each constant's
            // decimal text, so a constant equal to 2 would be looked up under "2". Keys for any
            // other number are ignored.
            Integer[] directions = new Integer[] {
                DirectionType.E, DirectionType.S, DirectionType.W, DirectionType.N  };
            for (Integer direction: directions) {
                JsonValue neighboringChannel = neighboringChannelsJson.get(Integer.toString(direction));
                if (neighboringChannel != null) {
                    // This read has no default, so every neighbor entry present must carry a
                    // "value" field; libGDX throws when the named child is missing.
                    String neighboringChannelName = neighboringChannel.getString("value");
                    channelInfo.setNeighboringChannel(direction, neighboringChannelName); 
                }
            }
        }
        
        // The ChannelInfo is returned even when every field took its default.
        return channelInfo;
    }
}
