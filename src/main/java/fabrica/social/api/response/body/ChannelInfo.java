/*
 * Holds one game channel as the social API describes it: its creator, map and game mode, player
 * counts, the game server to join, its category and type, its map location and the names of the
 * channels next to it. loadFromString fills the object from JSON text. It first reads every
 * top-level key with a default, then assigns the values through the setters, then parses a nested
 * JSON string into the direction-to-name map. getIsVisible combines channelType, isUnlocked and
 * minRank to decide whether a player of a given rank may see the channel. equals and hashCode both
 * rest on the same five fields, so they agree with each other.
 */
package fabrica.social.api.response.body;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import fabrica.api.type.DirectionType;
import fabrica.social.constants.SocialEnums;
import fabrica.social.constants.SocialEnums.ChannelCategory;
import fabrica.social.constants.SocialEnums.ChannelType;
import fabrica.social.constants.SocialEnums.GameMode;
import fabrica.social.constants.SocialEnums.SocialNetworkSite;

import java.util.HashMap;
import java.util.Map;

public class ChannelInfo {
	// The channel name is a human readable information that identifies this channel
	private String channelName;

	// Channel key is considered as the ID of the channel. All channel operations are using this key
	private String channelKey;

	// PublicUserKey of the player who creates the channel
	private String publicUserKey;

	// Username of the player who creates the channel
	private String username;

	// Path to the static map the channel is using
	private String mapName;

	/**
	 * Filled in loadFromString by converting the "gameMode" tag through SocialEnums; compared by
	 * identity in equals.
	 */
	private GameMode gameMode;
	private String version;

	// Number of players who are currently online in this channel
	private int onlinePlayerCount = 0;

	// Number of players who are registered and reserved in this channel
	private int availability = 0;

	// Maximum number of players who can be registered to this channel
	private int maxPlayerCount = 0;

	/**
	 * Lowest rank that can see a Public channel in getIsVisible; a userRank equal to minRank
	 * passes.
	 */
	private int minRank = 0;

	private String gameServerAddress;
	/**
	 * loadFromString stores -1 here when "gameServerId" is absent, and likewise -1 for
	 * gameServerPort.
	 */
	private short gameServerId;
	private String gameServerName;
	private int gameServerPort;

	private ChannelCategory channelCategory;
	private ChannelType channelType;

	/**
	 * Read from "location", "coordinateX" and "coordinateY"; both coordinates default to 0 when
	 * their keys are absent.
	 */
	private String location;
	private int coordinateX;
	private int coordinateY;

	// Only applicable to Friend Channel
	// If isUnlocked is true, this channel is unlocked and shown in the client
	private boolean isUnlocked;

	// NeighboringChannelInfo will be in the following format:
	// "{0:{key:'docks',value:'Gloonort'},1:{key:'south_west_terraces',value:'Astrevian'},2:{key:'temple_of_thuul',value:'Astrevian'},3:{key:'chevoa',value:'The Great Unknown'}}"
	private String neighboringChannelsStr;
	/**
	 * Filled only through setNeighboringChannel, keyed by the DirectionType constants that
	 * loadFromString looks up. It is never cleared, so a later load adds or overwrites entries and
	 * keeps those for directions it does not find.
	 */
	private Map<Integer,String> neighboringChannels = new HashMap<Integer,String>();

	/**
	 * Set only through setSnsSite; loadFromString does not read it, so it keeps whatever value it
	 * had.
	 */
	private SocialNetworkSite snsSite;
	
	public String getNeighboringChannelsStr() {
		return this.neighboringChannelsStr;
	}

	public void setNeighboringChannelsStr(String neighboringChannelsStr) {
		this.neighboringChannelsStr = neighboringChannelsStr;
	}

	public String getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(String channelKey) {
		this.channelKey = channelKey;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapPath) {
		this.mapName = mapPath;
	}

	public int getMinRank() {
		return minRank;
	}

	public void setMinRank(int rank) {
		this.minRank = rank;
	}

	public String getPublicUserKey() {
		return publicUserKey;
	}

	public void setPublicUserKey(String publicUserKey) {
		this.publicUserKey = publicUserKey;
	}

	public int getOnlinePlayerCount() {
		return onlinePlayerCount;
	}

	public void setOnlinePlayerCount(int onlinePlayerCount) {
		this.onlinePlayerCount = onlinePlayerCount;
	}

	public int getMaxPlayerCount() {
		return maxPlayerCount;
	}

	public void setMaxPlayerCount(int maxPlayerCount) {
		this.maxPlayerCount = maxPlayerCount;
	}

	public String getGameServerAddress() {
		return gameServerAddress;
	}

	public void setGameServerAddress(String gameServerAddress) {
		this.gameServerAddress = gameServerAddress;
	}

	public int getGameServerPort() {
		return gameServerPort;
	}

	public void setGameServerPort(int gameServerPort) {
		this.gameServerPort = gameServerPort;
	}

	public String getGameServerName() {
		return gameServerName;
	}

	public void setGameServerName(String gameServerName) {
		this.gameServerName = gameServerName;
	}

	public short getGameServerId() {
		return gameServerId;
	}

	public void setGameServerId(short gameServerId) {
		this.gameServerId = gameServerId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getAvailability() {
		return availability;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public ChannelCategory getChannelCategory() {
		return channelCategory;
	}

	public void setChannelCategory(ChannelCategory channelCategory) {
		this.channelCategory = channelCategory;
	}

	public ChannelType getChannelType() {
		return channelType;
	}

	public void setChannelType(ChannelType channelType) {
		this.channelType = channelType;
	}

	public SocialNetworkSite getSnsSite() {
		return snsSite;
	}

	public void setSnsSite(SocialNetworkSite snsSite) {
		this.snsSite = snsSite;
	}

	/**
	 * Personal channels are always visible, and Friend channels only once unlocked. Public
	 * channels need userRank >= minRank: with minRank 5, rank 5 sees the channel and rank 4 does
	 * not. Any other type, or a null type, gives false.
	 */
	public boolean getIsVisible(int userRank) {
		return channelType == ChannelType.Personal 
				|| (channelType == ChannelType.Friend && isUnlocked)
				|| (channelType == ChannelType.Public && userRank >= minRank);
	}

	public void setIsUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}

	public boolean getIsUnlocked() {
		return isUnlocked;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return this.location;
	}

	public void setCoordinateX(int coordinateX) {
		this.coordinateX = coordinateX;
	}

	public int getCoordinateX() {
		return this.coordinateX;
	}

	public void setCoordinateY(int coordinateY) {
		this.coordinateY = coordinateY;
	}

	public int getCoordinateY() {
		return this.coordinateY;
	}
	
	/**
	 * A second call for the same direction replaces the earlier name.
	 */
	public void setNeighboringChannel(Integer direction, String neighboringChannelName) {
		neighboringChannels.put(direction, neighboringChannelName);
	}
	
	/**
	 * Returns null when no name was stored for that direction.
	 */
	public String getNeighboringChannel(Integer direction) {
		return !neighboringChannels.containsKey(direction) ? null : neighboringChannels.get(direction);
	}

	/**
	 * Parses the whole text with libGDX JsonReader, so a malformed string fails before any field
	 * is touched.
	 */
	public void loadFromString(String channelInfoJsonStr) {
		JsonReader jsonReader = new JsonReader(); 
		JsonValue channelInfoJson = jsonReader.parse(channelInfoJsonStr);

		// Every read supplies a default, so an absent key gives a null string, a 0 count or rank,
		// or false for isUnlocked rather than failing.
		String channelKey = channelInfoJson.getString("channelKey", null);
		String channelName = channelInfoJson.getString("channelName", null);
		String gameModeTag = channelInfoJson.getString("gameMode", null);
		GameMode gameMode = SocialEnums.convertFromGameModeTag(gameModeTag);
		String mapName = channelInfoJson.getString("mapName", null);
		int minRank = channelInfoJson.getInt("minRank", 0);
		int onlinePlayerCount = channelInfoJson.getInt("onlinePlayerCount", 0);
		int maxPlayerCount = channelInfoJson.getInt("maxPlayerCount", 0);
		short gameServerId = channelInfoJson.getShort("gameServerId", (short)-1);
		String gameServerAddress = channelInfoJson.getString("gameServerAddress", null);
		int gameServerPort = channelInfoJson.getInt("gameServerPort", -1);
		String gameServerName = channelInfoJson.getString("gameServerName", null);
		String version = channelInfoJson.getString("version", null);
		int availability = channelInfoJson.getInt("availability", 0);
		String publicUserKey = channelInfoJson.getString("publicUserKey", null);
		String username = channelInfoJson.getString("username", null);
		String channelCategoryTag = channelInfoJson.getString("channelCategory", null);
		ChannelCategory channelCategory = SocialEnums.convertFromChannelCategoryTag(channelCategoryTag);
		String channelTypeTag = channelInfoJson.getString("channelType", null);
		ChannelType channelType = SocialEnums.convertFromChannelTypeTag(channelTypeTag);
		boolean isUnlocked = channelInfoJson.getBoolean("isUnlocked", false);
		String location = channelInfoJson.getString("location", null);
		int coordinateX = channelInfoJson.getInt("coordinateX", 0);
		int coordinateY = channelInfoJson.getInt("coordinateY", 0);

		// Assignment starts only after all reads and tag conversions above, so if any of them
		// throws, the object keeps its previous values.
		setChannelKey(channelKey);
		setChannelName(channelName);
		setGameMode(gameMode);
		setMapName(mapName);
		setMinRank(minRank);
		setOnlinePlayerCount(onlinePlayerCount);
		setMaxPlayerCount(maxPlayerCount);
		setGameServerId(gameServerId);
		setGameServerAddress(gameServerAddress);
		setGameServerPort(gameServerPort);
		setGameServerName(gameServerName);
		setVersion(version);
		setAvailability(availability);
		setPublicUserKey(publicUserKey);
		setUsername(username);
		setChannelCategory(channelCategory);
		setChannelType(channelType);
		setLocation(location);
		setIsUnlocked(isUnlocked);
		setCoordinateX(coordinateX);
		setCoordinateY(coordinateY);

		// "neighboringChannelsStr" holds JSON inside a string and is parsed a second time. This
		// step runs after the setters, so a failure here leaves the top-level fields already
		// updated. The neighboringChannelsStr field itself is not assigned by this method.
		String neighboringChannelsJsonStr = channelInfoJson.getString("neighboringChannelsStr", null);
		JsonValue neighboringChannelsJson = neighboringChannelsJsonStr == null ? null : jsonReader.parse(neighboringChannelsJsonStr);
		if (neighboringChannelsJson != null) {
			// Only these four direction keys are looked up, each written as its decimal string.
			// Other keys in the nested object are ignored, and for each entry found only its
			// "value" is kept, not its "key".
			Integer[] directions = new Integer[]{ DirectionType.E, DirectionType.S, DirectionType.W, DirectionType.N };
			for (Integer direction : directions) {
				JsonValue neighboringChannel = neighboringChannelsJson.get(Integer.toString(direction));
				if (neighboringChannel != null) {
					String neighboringChannelName = neighboringChannel.getString("value");
					setNeighboringChannel(direction, neighboringChannelName);
				}
			}
		}
	}

	@Override
	public String toString() {
		// Serialises the object's fields through libGDX Json reflection in strict JSON output
		// mode.
		Json json = new Json(JsonWriter.OutputType.json);
		return json.toJson(this).toString();
	}

	@Override
	public int hashCode() {
		// Standard 31-based combination in which a null field adds 0. With every field null and
		// port 0 the steps are 31, 961, 29791, 923521 and then 28629151.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((channelName == null) ? 0 : channelName.hashCode());
		result = prime * result
				+ ((gameMode == null) ? 0 : gameMode.hashCode());
		result = prime
				* result
				+ ((gameServerAddress == null) ? 0 : gameServerAddress
						.hashCode());
		result = prime * result + gameServerPort;
		result = prime * result
				+ ((publicUserKey != null) ? publicUserKey.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two channels are equal when name, game mode, server address, server port and creator key
		// all match. The counts, type, rank and neighbours are not compared.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChannelInfo other = (ChannelInfo) obj;
		if (channelName == null) {
			if (other.channelName != null)
				return false;
		} else if (!channelName.equals(other.channelName))
			return false;
		// Enum values are singletons, so == compares them correctly and also handles null on
		// either side.
		if (gameMode != other.gameMode)
			return false;
		if (gameServerAddress == null) {
			if (other.gameServerAddress != null)
				return false;
		} else if (!gameServerAddress.equals(other.gameServerAddress))
			return false;
		if (gameServerPort != other.gameServerPort)
			return false;
		if (publicUserKey == null) {
			if (other.publicUserKey != null)
				return false;
		} else if (!publicUserKey.equals(other.publicUserKey))
			return false;
		return true;
	}

}
