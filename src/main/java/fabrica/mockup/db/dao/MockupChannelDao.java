/*
 * Seeds an in-memory store with a 5 by 5 grid of public channels and looks channels up by name,
 * ignoring case. The constructor calls generatePublicChannelInfo once per cell. Each call passes
 * the cell's coordinates and the names of its east, south, west and north neighbours. That helper
 * fills every other field with fixed values and saves the channel through the inherited save,
 * under the cell name plus "Key". Neighbours wrap around on both axes, so every cell has four
 * neighbours.
 */
package fabrica.mockup.db.dao;

import fabrica.api.type.DirectionType;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;

public class MockupChannelDao extends MockupDao<ChannelInfo> {

    /**
     * Neighbour rule, as the calls below show: east is X+1 and west is X-1 in the same row, south
     * is Y+1 and north is Y-1 in the same column. A 5 wraps to 1 and a 1 wraps to 5. For X1Y1 that
     * gives E X2Y1, S X1Y2, W X5Y1, N X1Y5.
     */
    public MockupChannelDao() {
        // 25 Public Channels, Arranged in an X/Y matrix
        // East Neighbors default to (next X in the row), and at end of row it goes to the beginning.
        final String X1Y1 = "X1Y1";
        final String X1Y2 = "X1Y2";
        final String X1Y3 = "X1Y3";
        final String X1Y4 = "X1Y4";
        final String X1Y5 = "X1Y5";
        
        final String X2Y1 = "X2Y1";
        final String X2Y2 = "X2Y2";
        final String X2Y3 = "X2Y3";
        final String X2Y4 = "X2Y4";
        final String X2Y5 = "X2Y5";
        
        final String X3Y1 = "X3Y1";
        final String X3Y2 = "X3Y2";
        final String X3Y3 = "X3Y3";
        final String X3Y4 = "X3Y4";
        final String X3Y5 = "X3Y5";
        
        final String X4Y1 = "X4Y1";
        final String X4Y2 = "X4Y2";
        final String X4Y3 = "X4Y3";
        final String X4Y4 = "X4Y4";
        final String X4Y5 = "X4Y5";
        
        final String X5Y1 = "X5Y1";
        final String X5Y2 = "X5Y2";
        final String X5Y3 = "X5Y3";
        final String X5Y4 = "X5Y4";
        final String X5Y5 = "X5Y5";
        
        // Generate the Channel Coordinate matrix:
        generatePublicChannelInfo(X1Y1 + "Key", X1Y1, X1Y1, 1, 1, X2Y1, X1Y2, X5Y1, X1Y5, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X1Y2 + "Key", X1Y2, X1Y2, 1, 2, X2Y2, X1Y3, X5Y2, X1Y1, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X1Y3 + "Key", X1Y3, X1Y3, 1, 3, X2Y3, X1Y4, X5Y3, X1Y2, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X1Y4 + "Key", X1Y4, X1Y4, 1, 4, X2Y4, X1Y5, X5Y4, X1Y3, SocialEnums.GameMode.PvP);
        // At Y5 the south neighbour wraps back to X1Y1, the top of the same column.
        generatePublicChannelInfo(X1Y5 + "Key", X1Y5, X1Y5, 1, 5, X2Y5, X1Y1, X5Y5, X1Y4, SocialEnums.GameMode.PvP);
        
        generatePublicChannelInfo(X2Y1 + "Key", X2Y1, X2Y1, 2, 1, X3Y1, X2Y2, X1Y1, X2Y5, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X2Y2 + "Key", X2Y2, X2Y2, 2, 2, X3Y2, X2Y3, X1Y2, X2Y1, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X2Y3 + "Key", X2Y3, X2Y3, 2, 3, X3Y3, X2Y4, X1Y3, X2Y2, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X2Y4 + "Key", X2Y4, X2Y4, 2, 4, X3Y4, X2Y5, X1Y4, X2Y3, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X2Y5 + "Key", X2Y5, X2Y5, 2, 5, X3Y5, X2Y1, X1Y5, X2Y4, SocialEnums.GameMode.PvP);
        
        generatePublicChannelInfo(X3Y1 + "Key", X3Y1, X3Y1, 3, 1, X4Y1, X3Y2, X2Y1, X3Y5, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X3Y2 + "Key", X3Y2, X3Y2, 3, 2, X4Y2, X3Y3, X2Y2, X3Y1, SocialEnums.GameMode.PvP);
        // The centre cell is the single exception. Its map name is "Intro" instead of the cell
        // name, and its game mode is PvE; the other 24 cells use PvP and their own name as map
        // name.
        generatePublicChannelInfo(X3Y3 + "Key", X3Y3, "Intro", 3, 3, X4Y3, X3Y4, X2Y3, X3Y2, SocialEnums.GameMode.PvE);
        generatePublicChannelInfo(X3Y4 + "Key", X3Y4, X3Y4, 3, 4, X4Y4, X3Y5, X2Y4, X3Y3, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X3Y5 + "Key", X3Y5, X3Y5, 3, 5, X4Y5, X3Y1, X2Y5, X3Y4, SocialEnums.GameMode.PvP);
        
        generatePublicChannelInfo(X4Y1 + "Key", X4Y1, X4Y1, 4, 1, X5Y1, X4Y2, X3Y1, X4Y5, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X4Y2 + "Key", X4Y2, X4Y2, 4, 2, X5Y2, X4Y3, X3Y2, X4Y1, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X4Y3 + "Key", X4Y3, X4Y3, 4, 3, X5Y3, X4Y4, X3Y3, X4Y2, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X4Y4 + "Key", X4Y4, X4Y4, 4, 4, X5Y4, X4Y5, X3Y4, X4Y3, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X4Y5 + "Key", X4Y5, X4Y5, 4, 5, X5Y5, X4Y1, X3Y5, X4Y4, SocialEnums.GameMode.PvP);
        
        generatePublicChannelInfo(X5Y1 + "Key", X5Y1, X5Y1, 5, 1, X1Y1, X5Y2, X4Y1, X5Y5, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X5Y2 + "Key", X5Y2, X5Y2, 5, 2, X1Y2, X5Y3, X4Y2, X5Y1, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X5Y3 + "Key", X5Y3, X5Y3, 5, 3, X1Y3, X5Y4, X4Y3, X5Y2, SocialEnums.GameMode.PvP);
        generatePublicChannelInfo(X5Y4 + "Key", X5Y4, X5Y4, 5, 4, X1Y4, X5Y5, X4Y4, X5Y3, SocialEnums.GameMode.PvP);
        // The corner X5Y5 wraps on both axes: east goes to X1Y5 and south goes to X5Y1.
        generatePublicChannelInfo(X5Y5 + "Key", X5Y5, X5Y5, 5, 5, X1Y5, X5Y1, X4Y5, X5Y4, SocialEnums.GameMode.PvP);
    }
    
    /**
     * Scans every stored channel and returns the first whose name matches ignoring case, or null
     * when none does. The backing HashMap has no set order, so if two names differed only by case,
     * either one could be returned. A null channelName throws NullPointerException while any
     * channel is stored.
     */
    public ChannelInfo findByName(String channelName) {
        ChannelInfo result = null;
        
        for (ChannelInfo info : data.values()) {
            if (channelName.equalsIgnoreCase(info.getChannelName())) {
                result = info;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * After the coordinates, the neighbours come in E, S, W, N order, and the calls above rely on
     * that order. Every channel gets the same defaults: min rank 0, no players online, capacity
     * 100, server id 0 at localhost port 7081, availability 100, unlocked. It also gets public
     * user key DEBUG_PUBLIC_USER_KEY and username Guest, the same values as the default user in
     * MockupUserDao.
     */
    private void generatePublicChannelInfo(String channelKey, String channelName, String mapName, int coordinateX, int coordinateY, String neighborE, String neighborS, String neighborW, String neighborN, SocialEnums.GameMode gameMode) {
        // Generate a mockup ChannelInfo object
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannelKey(channelKey);
        channelInfo.setChannelName(channelName);
        channelInfo.setGameMode(gameMode);
        channelInfo.setMapName(mapName);
        channelInfo.setMinRank(0);
        channelInfo.setChannelCategory(SocialEnums.ChannelCategory.Public);
        channelInfo.setChannelType(SocialEnums.ChannelType.Public);
        channelInfo.setOnlinePlayerCount(0);
        channelInfo.setMaxPlayerCount(100);
        channelInfo.setGameServerId((short) 0);
        channelInfo.setGameServerName("localhost");
        channelInfo.setGameServerAddress("localhost");
        channelInfo.setGameServerPort(7081);
        channelInfo.setAvailability(100);
        channelInfo.setPublicUserKey("DEBUG_PUBLIC_USER_KEY");
        channelInfo.setUsername("Guest");
        channelInfo.setIsUnlocked(true);
        channelInfo.setCoordinateX(coordinateX);
        channelInfo.setCoordinateY(coordinateY);
        channelInfo.setNeighboringChannel(DirectionType.E, neighborE);
        channelInfo.setNeighboringChannel(DirectionType.S, neighborS);
        channelInfo.setNeighboringChannel(DirectionType.W, neighborW);
        channelInfo.setNeighboringChannel(DirectionType.N, neighborN);
        // Channels are stored by key, so a second call with the same key would replace the earlier
        // channel.
        save(channelInfo.getChannelKey(), channelInfo);
    }
}
