/*
 * Stands in for the channel API, using MockupDB.channelDao as its store. updateChannel turns its
 * arguments into a ChannelInfo, saves it and returns every stored channel, so the reply includes
 * the channel just saved. listChannels returns the same list after a fixed delay.
 */
package fabrica.mockup.api;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.response.APIResponse;
import fabrica.api.type.DirectionType;
import fabrica.mockup.db.MockupDB;
import fabrica.social.api.ChannelAPI;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.ListChannelResponseBody;
import fabrica.social.constants.SocialEnums;

public class MockupChannelAPI implements ChannelAPI {

    @Override
    public APIResponse<ListChannelResponseBody> updateChannel(String channelName, String channelAddress, SocialEnums.GameMode gameMode, SocialEnums.ChannelCategory channelCategory, String mapName, boolean isLandingChannel, int minRank, int coordinateX, int coordinateY, String neighboringChannels, int channelOrder, int onlinePlayerCount, int maxPlayerCount, int gameServerPort, String gameServerName, short gameServerId, String version) {
        ChannelInfo channel = new ChannelInfo();
        // The key is derived from the name, so "Alpha" gives "AlphaKey", and updating a channel
        // with the same name saves it under the same key.
        channel.setChannelKey(channelName + "Key");
        channel.setChannelName(channelName);
        channel.setGameServerAddress(channelAddress);
        channel.setGameMode(gameMode);
        channel.setChannelCategory(channelCategory);
        channel.setMapName(mapName);
        channel.setMinRank(minRank);
        channel.setCoordinateX(coordinateX);
        channel.setCoordinateY(coordinateY);
        channel.setOnlinePlayerCount(onlinePlayerCount);
        channel.setMaxPlayerCount(maxPlayerCount);
        // This second call replaces channelAddress, so the stored game server address is always
        // "localhost".
        channel.setGameServerAddress("localhost");
        channel.setGameServerPort(gameServerPort);
        channel.setGameServerName(gameServerName);
        channel.setGameServerId(gameServerId);
        channel.setVersion(version);

        JsonReader jsonReader = new JsonReader();
        // The neighbours string is JSON whose keys are direction numbers written as text. Each key
        // holds an object whose "value" string names the neighbouring channel, and directions
        // absent from it are left unset.
        JsonValue neighboringChannelsJson = jsonReader.parse(neighboringChannels);
        if (neighboringChannelsJson != null) {
            Integer[] directions = {DirectionType.E, DirectionType.S, DirectionType.W, DirectionType.N};
            for (Integer direction : directions) {
                JsonValue neighboringChannel = neighboringChannelsJson.get(Integer.toString(direction));
                if (neighboringChannel != null) {
                    String neighboringChannelName = neighboringChannel.getString("value");
                    channel.setNeighboringChannel(direction, neighboringChannelName);
                }
            }
        }
        MockupDB.channelDao.save(channel.getChannelKey(), channel);
        ListChannelResponseBody responseBody = new ListChannelResponseBody();
        for (ChannelInfo ci : MockupDB.channelDao.listAll()) {
            responseBody.addChannelInfo(ci);
        }
        return new MockupAPIResponse<>(responseBody);
    }

    @Override
    public APIResponse<ListChannelResponseBody> listChannels(String sessionKey) {

        try {
            // Each call waits half a second before reading the store. An interrupt ends the wait
            // early and is ignored.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        ListChannelResponseBody responseBody = new ListChannelResponseBody();
        for (ChannelInfo ci : MockupDB.channelDao.listAll()) {
            responseBody.addChannelInfo(ci);
        }
        return new MockupAPIResponse<>(responseBody);
    }
}
