/*
 * Holds the server's process-wide state as static fields: configuration, the running Server,
 * managers, storage, ids, executor and the loaded channels. ServerInstance fills most of them
 * during startup. Fields without an initializer stay null until then, so code that reads them must
 * run after launch.
 */
package fabrica.game;

import fabrica.api.EventTracker;
import fabrica.game.auth.Authorizer;
import fabrica.game.channel.Channel;
import fabrica.game.clan.ClanManager;
import fabrica.game.commands.Commander;
import fabrica.game.credit.CreditPurchaseListener;
import fabrica.game.monitor.Monitoring;
import fabrica.game.quest.QuestManager;
import fabrica.game.session.PlayerStateDao;
import fabrica.game.world.GlobalEnvironment;
import fabrica.sync.ParalellExecutor;
import fabrica.utils.dao.DaoProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class S {
	
	/**
	 * Names the storage roots. ServerInstance.launch maps Data to the properties file's folder and
	 * every other key to a subfolder of the same name.
	 */
	public static enum Keys {
		Data, 
		Users,
		Maps,
		Environment,
		Channels,
		Worlds,
		PrivateWorlds,
		BlackList,
		Identifiers
	}
	
	public static Config config = new Config();
	public static CreditPurchaseListener creditPurchaseListener;
	public static QuestManager quests;
	public static final Commander commander = new Commander();
	public static Server server;
	public static File propertiesFile;
	
	public static Authorizer userAuthorizer;
	public static ClanManager clanManager;
	
	public static PlayerStateDao sessionDao;
	public static GlobalEnvironment environment;
	
	public static Monitoring monitoring;
	public static IdManager globalIds;
	
	public static EventTracker eventTracker;
	public static DaoProvider daoProvider;
	public static ParalellExecutor executor;
	
	/**
	 * Set to true only when the forceChannelLoad property limits loading to one channel.
	 */
	public static boolean forcingChannels;
	/**
	 * Keyed by each channel's channelName; the server's stop override sets it to null.
	 */
	public static Map<String, Channel> channels;
	
	public static ServerConfiguration serverConfiguration;
	
	public static boolean debug = false;
	
	/**
	 * Mocks the credit purchase and grant
	 */
	public static boolean mockCreditApi = false; 
	
	/**
	 * Key and secret of the game at the credit server
	 */
	public static String creditServerGameKey = null;
	public static String creditServerGameSecret = null;
	
	/** The credit data key */
    public static String gameCurrencyKey = null;
	public static String premiumCurrencyKey = null;
	
	public static Map<String, Long> blacklist = new HashMap<>();

}
