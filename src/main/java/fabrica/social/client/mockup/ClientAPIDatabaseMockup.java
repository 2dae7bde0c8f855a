package fabrica.social.client.mockup;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Only static members are declared, so every caller reads and changes the same data.
 */
public class ClientAPIDatabaseMockup {

    /**
     * Stays null until other code assigns it; nothing shown here sets it.
     */
    public static String sessionKey = null;
    public static SocialEnums.SocialNetworkSite snsSite = SocialEnums.SocialNetworkSite.None;
    /**
     * Sample member clan2Member3 uses this same name, so the default user belongs to clan 2 in the
     * sample data.
     */
    public static String username = "Guest";
    public static int usernameChangesAllowed = 10;
    
    /**
     * Starts at 1; the sample clans take ids 1 and 2 directly and do not read this counter.
     */
    public static short clanIdCounter = 1;
    public static ArrayList<ClanInfo> clans = new ArrayList<ClanInfo>();
    /**
     * Maps clan id to a map from "channelName.gameServerId.port" keys to that clan's latest
     * reported points there.
     */
    public static HashMap<Integer, HashMap<String, Integer>> clanPoints = new HashMap<Integer, HashMap<String, Integer>>();
    /**
     * Maps clan id to its member list; in the sample data each list holds 3 members, matching each
     * clan's member count of 3.
     */
    public static HashMap<Integer, List<ClanMemberInfo>> clanMembers = new HashMap<Integer, List<ClanMemberInfo>>();
    /**
     * Declared as HashMap but built as LinkedHashMap, so iterating the channels yields them in
     * insertion order, which is the order the static block adds them.
     */
    public static HashMap<String, ChannelInfo> channels = new LinkedHashMap<String, ChannelInfo>();

    /**
     * Scans the list in order and returns the first clan whose id matches, or null when none does;
     * with the sample data only ids 1 and 2 match.
     */
    public static ClanInfo findByClanId(int clanId) {
        for (ClanInfo clan : clans) {
            if (clan.getId() == clanId) {
                return clan;
            }
        }
        return null;
    }
    
    
    /**
     * Records one report of clan points for a channel on a game server; each element of the JSON
     * array carries a clanId and a points value.
     */
    public static void addClanPoints(String channelName, short gameServerId, int gameServerPort, String clanPointsListJsonStr) {

        final JsonReader jsonReader = new JsonReader();
        // A malformed string makes the parser throw, and nothing here catches it, so the exception
        // reaches the caller.
        final JsonValue clanPointsListJson = jsonReader.parse(clanPointsListJsonStr);

        for (final JsonValue clanPointsJson : clanPointsListJson) {
            // A missing field reads as 0, so an element without clanId is stored under clan id 0.
            int clanId = clanPointsJson.getInt("clanId", 0);
            int points = clanPointsJson.getInt("points", 0);

            if (clanPoints.containsKey(clanId) == false) {
                clanPoints.put(clanId, new HashMap<String, Integer>());
            }

            HashMap<String, Integer> clanChannelPoints = clanPoints.get(clanId);
            // Example: channel "DowntownChannel", server 0, port 7082 gives the key
            // "DowntownChannel.0.7082"; the same channel on another port or server gets its own
            // entry.
            final String channelGameServerKey = channelName + "." + Short.toString(gameServerId) + "." + Integer.toString(gameServerPort);
            
            if (clanChannelPoints.containsKey(channelGameServerKey) == false) {
                clanChannelPoints.put(channelGameServerKey, 0);
            }
            // Overwrites any earlier value for this key, so a repeated report for the same channel
            // and server replaces the clan's points there instead of adding to them.
            clanChannelPoints.put(channelGameServerKey, points);
            clanPoints.put(clanId, clanChannelPoints);
        }
    }
    
    
    /**
     * Adds up a clan's points across all its channel and server keys; a clan with no recorded
     * points gives 0.
     */
    public static long calculateTotalClanPoints(int clanId) {

        // Summing into a long keeps a total of many int values from overflowing the way an int sum
        // could.
        long totalClanPoints = 0;
        
        if (clanPoints.containsKey(clanId)) {

            HashMap<String, Integer> clanChannelPoints = clanPoints.get(clanId);
            for (String channelKey : clanChannelPoints.keySet()) {
                // Values are only ever put as ints by addClanPoints, so unboxing here does not
                // meet a null.
                totalClanPoints += clanChannelPoints.get(channelKey);                
            }
        }
        
        return totalClanPoints;
    }
    
    
    static {
        // Runs once when the class is initialized; the collections it fills are created by the
        // field initializers above, which run first because they come earlier in the class.
        final ClanInfo clan1 = new ClanInfo();
        clan1.setId(1);
        clan1.setTag("cool_tribe");
        clan1.setBackgroundColor(StringUtils.rgbHexToInt("#FFFFFF"));
        clan1.setForegroundColor(StringUtils.rgbHexToInt("#00FF00"));
        clan1.setBackgroundSymbol((byte) 2);
        clan1.setForegroundSymbol((byte) 1);
        clan1.setClanMemberCount(3);
        // The clan key is an opaque fixed string kept as given.
        clan1.setClanKey("NS75OUEK6MHPC9R5ZQFB0NOD9JR7H6LM");

        final ClanInfo clan2 = new ClanInfo();
        clan2.setId(2);
        clan2.setTag("mdk");
        clan2.setBackgroundColor(StringUtils.rgbHexToInt("#FF0000"));
        clan2.setForegroundColor(StringUtils.rgbHexToInt("#FFFFFF"));
        clan2.setBackgroundSymbol((byte) 0);
        clan2.setForegroundSymbol((byte) 3);
        clan2.setClanMemberCount(3);
        clan2.setClanKey("OSL0LL8J5VG2XMQ2WWTY2DOHOEGB119P");

        // Clans are added before the member lists are stored under their ids, but only
        // findByClanId reads this list.
        clans.add(clan1);
        clans.add(clan2);

        // Inject clan points as a game server would report them.
        addClanPoints("DowntownChannel", (short) 0, 7082,
                "[{clanId:" + clan1.getId() + ", points: 3}, {clanId:" + clan2.getId() + ", points: 1}]");
        // After both reports, clan 1 holds 3 under "DowntownChannel.0.7082" and 4 under
        // "SquareCityChannel.0.7182", so calculateTotalClanPoints(1) returns 7; clan 2 holds 1 and
        // 2, giving 3.
        addClanPoints("SquareCityChannel", (short) 0, 7182,
                "[{clanId:" + clan1.getId() + ", points: 4}, {clanId:" + clan2.getId() + ", points: 2}]");

        

        // Each member's role, character appearance, rank and username are set; clan 1 has one
        // Leader and two Members.
        final ClanMemberInfo clan1Member1 = new ClanMemberInfo();
        clan1Member1.setClanMemberRole(SocialEnums.ClanMemberRole.Leader);
        clan1Member1.setCharacterDnaId((short) 20);
        clan1Member1.setCharacterHairStyle((byte) 0);
        clan1Member1.setRank((byte) 5);
        clan1Member1.setUsername("KoolGuy");

        final ClanMemberInfo clan1Member2 = new ClanMemberInfo();
        clan1Member2.setClanMemberRole(SocialEnums.ClanMemberRole.Member);
        clan1Member2.setCharacterDnaId((short) 26);
        clan1Member2.setCharacterHairStyle((byte) 1);
        clan1Member2.setRank((byte) 8);
        clan1Member2.setUsername("KoolGal");

        final ClanMemberInfo clan1Member3 = new ClanMemberInfo();
        clan1Member3.setClanMemberRole(SocialEnums.ClanMemberRole.Member);
        clan1Member3.setCharacterDnaId((short) 22);
        clan1Member3.setCharacterHairStyle((byte) 2);
        clan1Member3.setRank((byte) 2);
        clan1Member3.setUsername("KoolKid");

        final List<ClanMemberInfo> clan1MemberList = new ArrayList<ClanMemberInfo>();
        clan1MemberList.add(clan1Member1);
        clan1MemberList.add(clan1Member2);
        clan1MemberList.add(clan1Member3);

        // Members are stored by the clan's id rather than inside the ClanInfo, so lookups go
        // through clanMembers.get(clanId).
        clanMembers.put(clan1.getId(), clan1MemberList);

        

        // In clan 2 the Leader is the second entry, so the list order does not put the leader
        // first.
        final ClanMemberInfo clan2Member1 = new ClanMemberInfo();
        clan2Member1.setClanMemberRole(SocialEnums.ClanMemberRole.Member);
        clan2Member1.setCharacterDnaId((short) 22);
        clan2Member1.setCharacterHairStyle((byte) 2);
        clan2Member1.setRank((byte) 5);
        clan2Member1.setUsername("red_rover");

        final ClanMemberInfo clan2Member2 = new ClanMemberInfo();
        clan2Member2.setClanMemberRole(SocialEnums.ClanMemberRole.Leader);
        clan2Member2.setCharacterDnaId((short) 26);
        clan2Member2.setCharacterHairStyle((byte) 4);
        clan2Member2.setRank((byte) 12);
        clan2Member2.setUsername("anchor");
        
        final ClanMemberInfo clan2Member3 = new ClanMemberInfo();
        clan2Member3.setClanMemberRole(SocialEnums.ClanMemberRole.Member);
        clan2Member3.setCharacterDnaId((short) 26);
        clan2Member3.setCharacterHairStyle((byte) 4);
        clan2Member3.setRank((byte) 5);
        clan2Member3.setUsername("Guest");

        final List<ClanMemberInfo> clan2MemberList = new ArrayList<ClanMemberInfo>();
        clan2MemberList.add(clan2Member1);
        clan2MemberList.add(clan2Member2);
        clan2MemberList.add(clan2Member3);

        // Replaces any earlier list for the same clan id, since put on a HashMap keeps one value
        // per key.
        clanMembers.put(clan2.getId(), clan2MemberList);
        
        
        

        // DEBUG DEBUG DEBUG DEBUG 
        // Add a local encampment channel for testing
        final ChannelInfo encampmentChannel = new ChannelInfo();
        // Every sample channel is set to game server 0 at "localhost", and all but the Downtown
        // channel use the name "localhost" for the server.
        encampmentChannel.setChannelKey("EncampmentChannelKey");
        encampmentChannel.setChannelName("Encampment");
        encampmentChannel.setGameMode(SocialEnums.GameMode.PvE);
        encampmentChannel.setMapName("Encampment");
        encampmentChannel.setChannelCategory(SocialEnums.ChannelCategory.Campaign);
        encampmentChannel.setMinRank(0);
        encampmentChannel.setOnlinePlayerCount(0);
        encampmentChannel.setMaxPlayerCount(10);
        encampmentChannel.setGameServerId((short) 0);
        encampmentChannel.setGameServerName("localhost");
        encampmentChannel.setGameServerAddress("localhost");
        encampmentChannel.setGameServerPort(7081);
        encampmentChannel.setAvailability(100);
        encampmentChannel.setPublicUserKey("DEBUG_PUBLIC_USER_KEY");
        encampmentChannel.setUsername("Guest");
        encampmentChannel.setChannelType(SocialEnums.ChannelType.Public);
        encampmentChannel.setIsUnlocked(true);
        // Standard channels are keyed by their channel name, so a later channel with the same name
        // and plain key would replace this entry.
        channels.put(encampmentChannel.getChannelName(), encampmentChannel);

        // Add a local village channel for testing
        final ChannelInfo villageChannel = new ChannelInfo();
        villageChannel.setChannelKey("VillageChannelKey");
        villageChannel.setChannelName("Village");
        villageChannel.setGameMode(SocialEnums.GameMode.PvP);
        villageChannel.setMapName("Village");
        villageChannel.setChannelCategory(SocialEnums.ChannelCategory.Public);
        villageChannel.setMinRank(0);
        villageChannel.setOnlinePlayerCount(0);
        villageChannel.setMaxPlayerCount(200);
        villageChannel.setGameServerId((short) 0);
        villageChannel.setGameServerName("localhost");
        villageChannel.setGameServerAddress("localhost");
        villageChannel.setGameServerPort(7081);
        villageChannel.setAvailability(100);
        villageChannel.setPublicUserKey("DEBUG_PUBLIC_USER_KEY");
        villageChannel.setUsername("Guest");
        villageChannel.setChannelType(SocialEnums.ChannelType.Public);
        villageChannel.setIsUnlocked(true);
        channels.put(villageChannel.getChannelName(), villageChannel);
        
        // Add a local Farm channel for testing
        final ChannelInfo personalChannel = new ChannelInfo();
        // This channel is named "Base" and keyed "Base"; the two friend channels below reuse the
        // name "Base" and so need a different map key.
        personalChannel.setChannelKey("FarmChannelKey");
        personalChannel.setChannelName("Base");
        personalChannel.setGameMode(SocialEnums.GameMode.Private);
        personalChannel.setMapName("Farm");
        personalChannel.setMinRank(0);
        personalChannel.setChannelCategory(SocialEnums.ChannelCategory.Private);
        personalChannel.setOnlinePlayerCount(0);
        personalChannel.setMaxPlayerCount(10);
        personalChannel.setGameServerId((short) 0);
        personalChannel.setGameServerName("localhost");
        personalChannel.setGameServerAddress("localhost");
        personalChannel.setGameServerPort(7081);
        personalChannel.setAvailability(100);
        personalChannel.setPublicUserKey("DEBUG_PUBLIC_USER_KEY");
        personalChannel.setUsername("Guest");
        personalChannel.setChannelType(SocialEnums.ChannelType.Personal);
        personalChannel.setIsUnlocked(true);
        // Stored under "Base"; it stays distinct from the friend entries only because those add
        // the username to their key.
        channels.put(personalChannel.getChannelName(), personalChannel);
        
        
        // Add a public Farm channel
        final ChannelInfo exemplarFarmChannel = new ChannelInfo();
        exemplarFarmChannel.setChannelKey("RobinsFarmChannelKey");
        exemplarFarmChannel.setChannelName("RobinBase");
        exemplarFarmChannel.setGameMode(SocialEnums.GameMode.PvE);
        exemplarFarmChannel.setMapName("Farm");
        exemplarFarmChannel.setMinRank(0);
        exemplarFarmChannel.setChannelCategory(SocialEnums.ChannelCategory.Private);
        exemplarFarmChannel.setOnlinePlayerCount(0);
        exemplarFarmChannel.setMaxPlayerCount(10);
        exemplarFarmChannel.setGameServerId((short) 0);
        exemplarFarmChannel.setGameServerName("localhost");
        exemplarFarmChannel.setGameServerAddress("localhost");
        exemplarFarmChannel.setGameServerPort(7081);
        exemplarFarmChannel.setAvailability(100);
        exemplarFarmChannel.setPublicUserKey("DEBUG_PUBLIC_USER_KEY");
        exemplarFarmChannel.setUsername("Guest");
        exemplarFarmChannel.setChannelType(SocialEnums.ChannelType.Public);
        exemplarFarmChannel.setIsUnlocked(true);
        channels.put(exemplarFarmChannel.getChannelName(), exemplarFarmChannel);
        
        // Shares the channel key, name and map with the Base channel but belongs to another user,
        // with availability 99 and a social network site set.
        final ChannelInfo friendsChannel = new ChannelInfo();
        friendsChannel.setChannelKey("FarmChannelKey");
        friendsChannel.setChannelName("Base");
        friendsChannel.setGameMode(SocialEnums.GameMode.Private);
        friendsChannel.setMapName("Farm");
        friendsChannel.setChannelCategory(SocialEnums.ChannelCategory.Private);
        friendsChannel.setMinRank(0);
        friendsChannel.setOnlinePlayerCount(0);
        friendsChannel.setMaxPlayerCount(10);
        friendsChannel.setGameServerId((short) 0);
        friendsChannel.setGameServerName("localhost");
        friendsChannel.setGameServerAddress("localhost");
        friendsChannel.setGameServerPort(7081);
        friendsChannel.setAvailability(99);
        friendsChannel.setPublicUserKey("DEBUG_FRIEND_PUBLIC_USER_KEY");
        friendsChannel.setUsername("Friend");
        friendsChannel.setChannelType(SocialEnums.ChannelType.Friend);
        friendsChannel.setSnsSite(SocialEnums.SocialNetworkSite.GooglePlus);
        friendsChannel.setIsUnlocked(true);
        
        // Keyed "Base_Friend"; without the username suffix this put would replace the "Base" entry
        // added above.
        channels.put(friendsChannel.getChannelName() + "_" + friendsChannel.getUsername(), friendsChannel);
        
        final ChannelInfo friendsLockedChannel = new ChannelInfo();
        friendsLockedChannel.setChannelKey("FarmChannelKey");
        friendsLockedChannel.setChannelName("Base");
        friendsLockedChannel.setGameMode(SocialEnums.GameMode.Private);
        friendsLockedChannel.setMapName("Farm");
        friendsLockedChannel.setChannelCategory(SocialEnums.ChannelCategory.Private);
        friendsLockedChannel.setMinRank(0);
        friendsLockedChannel.setOnlinePlayerCount(0);
        friendsLockedChannel.setMaxPlayerCount(10);
        friendsLockedChannel.setGameServerId((short) 0);
        friendsLockedChannel.setGameServerName("localhost");
        friendsLockedChannel.setGameServerAddress("localhost");
        friendsLockedChannel.setGameServerPort(7081);
        friendsLockedChannel.setAvailability(99);
        friendsLockedChannel.setPublicUserKey("DEBUG_FRIEND_PUBLIC_USER_KEY2");
        friendsLockedChannel.setUsername("FriendWithVeryLongName");
        friendsLockedChannel.setChannelType(SocialEnums.ChannelType.Friend);
        friendsLockedChannel.setSnsSite(SocialEnums.SocialNetworkSite.GooglePlus);
        // Marked as locked, unlike every other sample channel, so code that checks the unlocked
        // flag sees both cases.
        friendsLockedChannel.setIsUnlocked(false);
        
        // Keyed "Base_FriendWithVeryLongName", a third distinct entry even though the channel name
        // is again "Base".
        channels.put(friendsLockedChannel.getChannelName() + "_" + friendsLockedChannel.getUsername(), friendsLockedChannel);
        
        final ChannelInfo pvpChannel = new ChannelInfo();
        // The channel key matches the channel name passed to addClanPoints for the first points
        // report, so that report's key starts with this channel's key; its port there is 7082,
        // while this channel's port is 7081.
        pvpChannel.setChannelKey("DowntownChannel");
        pvpChannel.setChannelName("Downtown");
        pvpChannel.setGameMode(SocialEnums.GameMode.PvP);
        pvpChannel.setMapName("Downtown");
        pvpChannel.setChannelCategory(SocialEnums.ChannelCategory.Public);
        // Rank 10 is the only non-zero minimum rank among the sample channels, and 45 online
        // players is the only non-zero count.
        pvpChannel.setMinRank(10);
        pvpChannel.setOnlinePlayerCount(45);
        pvpChannel.setMaxPlayerCount(100);
        pvpChannel.setGameServerId((short) 0);
        pvpChannel.setGameServerName("Server 1");
        pvpChannel.setGameServerAddress("localhost");
        pvpChannel.setGameServerPort(7081);
        pvpChannel.setAvailability(100);
        // No owning user key or username is set for this public channel, so code reading these
        // values must accept null.
        pvpChannel.setPublicUserKey(null);
        pvpChannel.setUsername(null);
        pvpChannel.setChannelType(SocialEnums.ChannelType.Public);
        pvpChannel.setIsUnlocked(true);
        // Added last, so it comes last when iterating the channels map.
        channels.put(pvpChannel.getChannelName(), pvpChannel);
    }
    

}
