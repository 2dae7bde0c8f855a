/*
 * Boots a game server from a properties file. launch reads the file and sets up logging, the
 * social API, one file-backed storage folder per S.Keys root, the id manager, tracker and
 * executor. The constructor then loads DNA and quest data, copies the other settings into S and
 * loads channels. It also builds a Server whose start and stop also drive the environment and
 * channel threads and the shutdown of credit, ids and quests. Every step publishes through S's
 * static fields, so the order of steps matters.
 */
package fabrica.game;

import fabrica.Api;
import fabrica.api.EventTracker;
import fabrica.api.client.ClientAPIProxy;
import fabrica.api.dna.DnaList;
import fabrica.api.dna.DnaMap;
import fabrica.api.quest.QuestList;
import fabrica.game.auth.DebugAuthorizer;
import fabrica.game.auth.UserAuthorizer;
import fabrica.game.channel.Channel;
import fabrica.game.clan.ClanManager;
import fabrica.game.credit.CreditManager;
import fabrica.game.credit.CreditPurchaseListener;
import fabrica.game.monitor.Monitoring;
import fabrica.game.quest.QuestManager;
import fabrica.game.session.PlayerStateDao;
import fabrica.game.utils.ServerLogHandler;
import fabrica.game.world.GlobalEnvironment;
import fabrica.mockup.api.MockupSocialAPI;
import fabrica.social.client.ClientSocialAPI;
import fabrica.sync.ParalellExecutor;
import fabrica.utils.Log;
import fabrica.utils.dao.Dao;
import fabrica.utils.dao.DaoProvider;
import fabrica.utils.dao.StandardFileDaoProvider;
import fabrica.utils.file.StandardFileWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class ServerInstance {

	/**
	 * Starts a game server: java fabrica.game.ServerInstance data/Server/server.properties
	 */
	public static void main (String[] args) throws Exception {
		// With no argument, the default path is resolved against the working directory.
		launch(new File(args.length > 0 ? args[0] : "data/Server/server.properties"));
	}

	/**
	 * Builds and starts the server of a properties file. The file's folder is the data root: it holds
	 * dnas.dat and quests.dat, and a folder for each other S.Keys root (Maps, Channels, Users, ...).
	 */
	public static ServerInstance launch (File propertiesFile) throws Exception {
		Properties properties = new Properties();
		// try-with-resources closes the stream even when loading fails.
		try (InputStream in = new FileInputStream(propertiesFile)) {
			properties.load(in);
		}
		S.propertiesFile = propertiesFile;
		File root = propertiesFile.getAbsoluteFile().getParentFile();
		// Errors are logged to errors.log in the data root. Verbosity comes from log.verbose,
		// which loadFromProperties reads again.
		Log.init("Server", new ServerLogHandler(new File(root, "errors.log")), Boolean.parseBoolean(properties.getProperty("log.verbose", "false")));

		// As the desktop client chooses: the in-process mockup unless mockSocialApi is false.
		if (properties.getProperty("mockSocialApi", "true").equals("true")) {
			Api.social = new MockupSocialAPI();
		} else {
			// Any value other than exactly "true", including "TRUE", selects the client API.
			Api.social = new ClientSocialAPI();
		}

		StandardFileDaoProvider daoProvider = new StandardFileDaoProvider();
		for (S.Keys key : S.Keys.values()) {
			// Data maps to the root itself and every other key to a subfolder of the same name,
			// e.g. Maps to root/Maps. mkdirs leaves existing folders as they are.
			File directory = key == S.Keys.Data ? root : new File(root, key.name());
			directory.mkdirs();
			daoProvider.setDirectoryStorage(key, new StandardFileWrapper(directory.getPath()));
		}
		S.daoProvider = daoProvider;
		// The server id comes from "id", default 0, parsed as a short. Text or a value over 32767
		// throws NumberFormatException.
		IdManager idManager = new FileIdManager(Short.parseShort(properties.getProperty("id", "0")), daoProvider);
		S.eventTracker = new EventTracker.NullTracker();
		S.executor = new ParalellExecutor("Events");
		// valueOf throws IllegalArgumentException for a name that is not a ServerConfiguration
		// constant.
		ServerConfiguration configuration = ServerConfiguration.valueOf(properties.getProperty("serverConfiguration", "GameServerConfiguration"));

		// The constructor fills S.channels, and the folder loop below depends on it.
		ServerInstance instance = new ServerInstance(properties, configuration, daoProvider, idManager, S.eventTracker, S.executor);
		// Worlds are saved under a folder per channel.
		for (String channelName : S.channels.keySet()) {
			// A channel named main gets Worlds/main and PrivateWorlds/main.
			new File(root, S.Keys.Worlds.name() + "/" + channelName).mkdirs();
			new File(root, S.Keys.PrivateWorlds.name() + "/" + channelName).mkdirs();
		}
		// Both are created only after the constructor; the Server stop override checks
		// creditPurchaseListener for null.
		S.monitoring = new Monitoring();
		S.creditPurchaseListener = new CreditPurchaseListener();
		instance.start();
		Log.i("Listening on port " + S.config.port + ", monitoring on port " + S.config.monitorServerPort);
		return instance;
	}

	/**
	 * Sets S.daoProvider itself, so a caller other than launch can pass its own provider.
	 */
	public ServerInstance (Properties properties, ServerConfiguration serverConfiguration, 
			               DaoProvider daoProvider, IdManager idManager, EventTracker tracker, ParalellExecutor executor) throws Exception {
		
		S.daoProvider = daoProvider;
		S.serverConfiguration = serverConfiguration;
		
		try {
			// A failure to load DNA or quest data ends construction with an IllegalStateException
			// that carries the cause.
			Dao<DnaList> dnaDao = daoProvider.get(S.Keys.Data, "dnas.dat");
			DnaList dnaList = new DnaList();
			dnaDao.load(dnaList);
			DnaMap.init(dnaList);
			Log.i("DNAs registered: "+DnaMap.listAll().size());
		} catch (Exception e) {
			throw new IllegalStateException("Unable to load DNA list", e);
		}

		try {
			Dao<QuestList> questListDao = daoProvider.get(S.Keys.Data, "quests.dat");
			QuestList questList = new QuestList();
			questListDao.load(questList);
			S.quests = new QuestManager(questList);
			Log.i("Quests registered: "+questList.items.length);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to load Quest list", e);
		}
		
		// Must run before the Server is built below, because the Server constructor reads
		// S.config.enableEnet, which is loaded here.
		this.loadFromProperties(properties);
		
		S.sessionDao = new PlayerStateDao();
		S.globalIds = idManager;
		S.environment = new GlobalEnvironment();	
		
		S.channels = new HashMap<String, Channel>();
		// With forceChannelLoad set, only "<name>.xml" is loaded and forcingChannels is set.
		// Otherwise every .xml entry in Channels storage is loaded. Channels are keyed by their
		// own channelName, so two files with the same name keep the one loaded last.
		String forcedChannel = properties.getProperty("forceChannelLoad", null);
		if (forcedChannel != null) {
			Log.i("Forced channel load: "+forcedChannel);
			Channel channel = new Channel();
			channel.load( forcedChannel+".xml");
			
			S.channels.put(channel.channelName, channel);
			S.forcingChannels = true;
		
		} else {
			List<String> channelList = daoProvider.list(S.Keys.Channels);
			Log.i("Loading "+channelList.size()+" channels.");
			for (String channelKey : channelList) {
				if (channelKey.endsWith(".xml")) {
					Channel channel = new Channel();
					channel.load(channelKey);
					
					S.channels.put(channel.channelName, channel);
				}
			}
		}
		Log.i("Channels loaded: "+S.channels.size());

		// The start override starts the environment and every channel thread before the ports are
		// bound. The stop override closes the transports first, then stops credit sync, saves ids,
		// and stops the environment and quests. Last it waits for each channel thread and sets
		// S.channels to null, so later calls skip the channel step.
		S.server = new Server(tracker, executor, S.config) {
			
			@Override
			public void start (String address, int port) throws IOException, InterruptedException {
				S.environment.start();
				
				if (S.channels != null) { 
					for (Channel channel : S.channels.values()) {
						channel.startThread();
					}
				}
				
				super.start(address, port);
			}
			
			@Override
			public void stop () {
				super.stop();
				
				if(S.creditPurchaseListener != null){
					S.creditPurchaseListener.stop();
				}
				
				CreditManager.get().stopBatchSynchronization();
				
				S.globalIds.save();				
				S.environment.stop();
				S.quests.stop();
				
				if (S.channels != null) {
					for (Channel channel : S.channels.values()) {
						channel.stopThreadAndWait();
					}
					
					S.channels = null;
				}
			}
		};
		
		// Runs after the channels are in S.channels.
		S.quests.setupChannelQuests();
		
	}
	
	public void start () throws IOException, InterruptedException {
		// Binds on all interfaces at the configured port.
		S.server.start("0.0.0.0", S.config.port);
	}
	
	public void stop () {
		
	}
	
	/**
	 * Copies flags and credit keys into S; the keys are null when absent, and the two host URLs
	 * fall back to built-in defaults. With debug on, DebugAuthorizer is used instead of
	 * UserAuthorizer.
	 */
	private void loadFromProperties (Properties properties) {
		Log.verbose = Boolean.parseBoolean(properties.getProperty("log.verbose", "false"));
		S.debug = Boolean.parseBoolean(properties.getProperty("debug", "false"));
		S.mockCreditApi = Boolean.parseBoolean(properties.getProperty("mockCreditApi", "false"));
		
		S.creditServerGameKey = properties.getProperty("creditServerGameKey");
		S.creditServerGameSecret = properties.getProperty("creditServerGameSecret");
		S.gameCurrencyKey = properties.getProperty("gameCurrencyKey");
		S.premiumCurrencyKey = properties.getProperty("premiumCurrencyKey");
		
		// Set the social and credit hosts
    	ClientAPIProxy.setSocialHostUrl(properties.getProperty("socialHost.url", "http://localhost:8083/"));
    	ClientAPIProxy.setCreditHostUrl(properties.getProperty("creditHost.url", "http://localhost:7084/"));
		
    	S.config.loadFromProperties(properties);
    	
		if (S.debug) {
			S.userAuthorizer = new DebugAuthorizer();	
		} else {
			S.userAuthorizer = new UserAuthorizer();
		}
		
		S.clanManager = new ClanManager();
	}
	
}
