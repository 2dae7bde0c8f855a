/*
 * Holds server tuning values with field defaults, and loadFromProperties overwrites them from a
 * Properties object. Most keys carry the prefix config., and several values are converted on load:
 * minutes become seconds or milliseconds, seconds become milliseconds, and the vision distance is
 * squared. The tracked user set is static, so each load replaces it for every instance.
 */
package fabrica.game;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class Config {

	public int port = 7081;
	public String address = "127.0.0.1";
	public short serverId;
	
	public float clientServerEntityThresholdConstant = 0.95f;
	public float lag = 0.03f;
	public float visionQueryInterval = 0.3f;
	public float visionQueryDistance = 9;
	public float worldSpeed = 1;
	public float evolveSpeedInSeconds = 1;
	public float sessionViewRange = 35;
	public float chatRange = 5;
	public float sessionViewCachedRange = 60;
	/**
	 * Milliseconds, here five minutes.
	 */
	public long sessionIdleTimeout = 5 * 60000;
	/**
	 * Seconds, here fifteen minutes, the unit the loader converts to.
	 */
	public float worldSaveInterval = 15 * 60;
	public float worldTimeout = 3 * 60;
	public float sessionSaveInterval = 10 * 60;
	public float monitorInterval = 5 * 60;
	public int maxSessions = 10000;
	public String initialChannel = "Intro";
	public String restoreChannel = "Marketplace";
	public int monitorServerPort = 7082;
	public int creditPurchaseCallbackServerPort = 7085;
	public float worldCleanUpInterval = 10;
	public float intelligenceQueryInterval = 0.6f;
	public float chanceToPreferPlayers = 0.95f;
	public int monitorMaxChatLines = 500;
	public String monitorKey = "MONITOR_KEY_PLACEHOLDER"; 
	public boolean monitorChat = false;
	public long reconnectInterval = 15000;
	public float clanReloadInterval = 3600;
	public float waveEntityEnergy = 5;
	public int waveAmount = 5;
	public float clearInactiveSessionsInterval = 15 * 60;
	public float controlPointRange = 45;
	public boolean enableEnet = false;
	public MaintenanceMode maintenanceMode = MaintenanceMode.None;
	public String initialPlayerDna = null;
	public String gameServerName = null;
	public String version = null;
	
	/**
	 * Shared by every Config and rebuilt by each call to loadFromProperties. It is null until the
	 * first call.
	 */
	public static Set<String> trackedUserKeys;
	
	public float initialFreezeTime = 5;
	public boolean spawnTerrainAllowed = true;
	public float initializingTimeout = 30;
	public byte minimumLevelPvp = 3;
	public float ressurectInterval = 60;
	
	public void loadFromProperties (Properties properties) {
		
		port = Integer.parseInt(properties.getProperty("port", "7081"));
		address = properties.getProperty("address", null);
		// Read from the key id, without the config. prefix.
		serverId = Short.parseShort(properties.getProperty("id", "0"));

		lag = Float.parseFloat(properties.getProperty("config.lag", "0.03"));
		// Float.parseFloat accepts a trailing f, so this default parses to 0.5.
		visionQueryInterval = Float.parseFloat(properties.getProperty("config.visionQueryInterval", "0.5f"));
		float vqd = Float.parseFloat(properties.getProperty("config.visionQueryDistance", "5"));
		// stored squared for distance comparisons
		visionQueryDistance = vqd * vqd;
		intelligenceQueryInterval = Float.parseFloat(properties.getProperty("config.intelligenceQueryInterval", "0.6"));
		worldSpeed = Float.parseFloat(properties.getProperty("config.worldSpeed", "1"));
		evolveSpeedInSeconds = Float.parseFloat(properties.getProperty("config.evolveSpeedInSeconds", "1"));
		sessionViewRange = Float.parseFloat(properties.getProperty("config.sessionViewRange", "35"));
		sessionViewCachedRange = Float.parseFloat(properties.getProperty("config.sessionViewCachedRange", "60"));
		// The property gives minutes, so the default of 15 becomes 900 seconds.
		worldSaveInterval = Float.parseFloat(properties.getProperty("config.worldSaveInterval", "15")) * 60;
		worldTimeout = Float.parseFloat(properties.getProperty("config.worldTimeout", "3")) * 60;
		sessionSaveInterval = Float.parseFloat(properties.getProperty("config.sessionSaveInterval", "10")) * 60;
		// Minutes to milliseconds: the default of 5 becomes 300000.
		sessionIdleTimeout = Long.parseLong(properties.getProperty("config.sessionIdleTimeout", "5")) * 60000;
		initialFreezeTime = Float.parseFloat(properties.getProperty("config.initialFreezeTime", "5"));
		initializingTimeout = Float.parseFloat(properties.getProperty("config.initializingTimeout", "30"));
		monitorInterval = Float.parseFloat(properties.getProperty("config.monitorInterval", "5")) * 60;
		monitorServerPort = Integer.parseInt(properties.getProperty("config.monitorServerPort", "7082"));
		creditPurchaseCallbackServerPort = Integer.parseInt(properties.getProperty("config.creditPurchaseCallbackServerPort", "7085"));
		monitorMaxChatLines = Integer.parseInt(properties.getProperty("config.monitorMaxChatLines", "500"));
		monitorKey = properties.getProperty("config.monitorKey", "MONITOR_KEY_PLACEHOLDER");
		monitorChat = Boolean.parseBoolean(properties.getProperty("config.monitorChat", "false"));
		ressurectInterval = Float.parseFloat(properties.getProperty("config.ressurectInterval", "60"));
		maxSessions = Integer.parseInt(properties.getProperty("config.maxSessions", "10000"));
		enableEnet = Boolean.parseBoolean(properties.getProperty("config.enableEnet", "false"));
		// Read from minimumLevelPvp, without the config. prefix. Byte.parseByte rejects values
		// outside -128 to 127.
		minimumLevelPvp = Byte.parseByte(properties.getProperty("minimumLevelPvp", "3"));
		// Seconds to milliseconds: the default of 15 becomes 15000.
		reconnectInterval = Long.parseLong(properties.getProperty("config.reconnectInterval", "15")) * 1000;
		// Parsed as a long and then widened to float, so fractional text throws.
		clanReloadInterval = Long.parseLong(properties.getProperty("config.clanReloadInterval", "3600"));
		spawnTerrainAllowed = Boolean.parseBoolean(properties.getProperty("config.spawnTerrainAllowed", "true"));
		clientServerEntityThresholdConstant = Float.parseFloat(properties.getProperty("config.clientServerEntityThresholdConstant", "0.95"));
		controlPointRange = Float.parseFloat(properties.getProperty("config.controlPointRange", "45"));
		clearInactiveSessionsInterval = Float.parseFloat(properties.getProperty("config.clearInactiveSessionsInterval", "15")) * 60;
		initialChannel = properties.getProperty("config.initialChannel", "Intro");
		restoreChannel = properties.getProperty("config.restoreChannel", "Marketplace");
		waveEntityEnergy = Float.parseFloat(properties.getProperty("config.waveEntityEnergy", "5"));
		waveAmount = Integer.parseInt(properties.getProperty("config.waveAmount", "5"));
		// valueOf needs the exact constant name and throws IllegalArgumentException for anything
		// else.
		maintenanceMode = MaintenanceMode.valueOf(properties.getProperty("config.maintenanceMode", "None"));
		// The current value is the default, so a missing key keeps whatever was set before.
		initialPlayerDna = properties.getProperty("config.initialPlayerDna", initialPlayerDna);
		gameServerName = properties.getProperty("config.gameServerName", "gameServer");
		version = properties.getProperty("config.version", "1.0.0");
		trackedUserKeys = new HashSet<String>();
		
		// A missing or empty list splits into one empty string, which the check skips. Entries are
		// trimmed before storing, so "a, b" gives a and b.
		for (String user : properties.getProperty("config.trackedUsers", "").split(",")) {
			if (user != null && ! user.isEmpty()) {
				trackedUserKeys.add(user.trim());
			}
		}
	}
	
}
