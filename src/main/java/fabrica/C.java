package fabrica;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;

import fabrica.api.currency.CurrencyPackManager;
import fabrica.api.currency.GameCurrency;
import fabrica.api.currency.PremiumCurrency;
import fabrica.api.dna.DnaMap;
import fabrica.api.session.ClassState;
import fabrica.assets.Assets;
import fabrica.audio.Audio;
import fabrica.cloudstorage.api.CloudStorageAPI;
import fabrica.g2d.Resolution;
import fabrica.game.Console;
import fabrica.game.GameContext;
import fabrica.game.GameScreen;
import fabrica.game.MapContext;
import fabrica.game.NotificationManager;
import fabrica.game.channelinfo.ChannelInfoManager;
import fabrica.game.clan.ClientClanManager;
import fabrica.game.hud.GameHud;
import fabrica.game.hud.HudConfig;
import fabrica.game.renderer.terrain.TerrainInfo;
import fabrica.objective.ClientQuestManager;
import fabrica.session.ClientSession;
import fabrica.session.SessionManager;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.CombatUtils;
import fabrica.utils.FileWrapper;
import fabrica.utils.LevelUtils;
import fabrica.utils.PreferencesUtils;
import fabrica.utils.file.GdxFile;
import fabrica.utils.staticfile.StaticFileManager;
import fabrica.voice.VoiceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client globals. The launcher (FabricaDesktop or the Android activity) and FabricaApplication set
 * the platform parts; the managers that nothing else creates are created here, and none of them
 * touches Gdx, so this class may load before the application exists.
 */
public class C {
	// -- Set by the launcher and FabricaApplication --
	public static String gameTag;
	public static boolean debug;
	public static boolean isLowMemory;
	public static boolean isLowResolution;
	public static boolean mockCreditApi;
	public static long startTime;
	public static long installTime;
	public static AppEvents appEvents;
	public static FileHandle directory;
	public static Resolution resolution;
	public static Settings settings;
	public static Audio audio;
	public static VoiceManager voiceManager;
	public static StaticFileManager staticFileManager;
	public static CurrencyPackManager currencyPackManager;
	public static CloudStorageAPI cloudStorageAPI;

	// -- Created here --
	public static HudConfig hudConfig = new HudConfig();
	public static SessionManager sessionManager = new SessionManager();
	public static ChannelInfoManager channelInfoManager = new ChannelInfoManager();
	public static ClientQuestManager quests = new ClientQuestManager();
	public static ClientClanManager clans = new ClientClanManager();
	public static Console console = new Console();
	public static NotificationManager notificationManager = new NotificationManager();
	public static CombatUtils combatUtils = new CombatUtils();
	public static GameCurrency gameCredits = new GameCurrency();
	public static PremiumCurrency premiumCredits = new PremiumCurrency();
	public static TerrainInfo terrainInfo = new TerrainInfo();
	/** Runs the blocking API calls off the render thread. */
	public static ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

	// -- Session and game state --
	public static ClientSession session;
	public static GameContext context;
	public static MapContext mapContext;
	public static GameScreen game;
	public static GameHud gameHud;
	public static ClassState classState = new ClassState();
	public static int userFlags;
	/** Server time of the last player list. */
	public static long ctm;
	/** Title shown while traveling, and the channel being traveled to. */
	public static String traveling;
	public static ChannelInfo travelingToChannel;

	/**
	 * Shows the screen through the running Game; the previous screen is hidden by Game.setScreen.
	 */
	public static void navigate(Screen screen) {
		Game app = (Game) Gdx.app.getApplicationListener();
		Screen previous = app.getScreen();
		app.setScreen(screen);
		if (appEvents != null) {
			appEvents.onNavigate(previous, screen);
		}
	}

	/**
	 * Called on the event thread when an InitialState arrives. The previous context is released
	 * on the render thread, where its GL resources live.
	 */
	public static void startNewGameContext(GameContext newContext) {
		final GameContext old = context;
		mapContext = new MapContext();
		context = newContext;
		if (old != null && old != newContext) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					old.dispose();
				}
			});
		}
	}

	public static void disposeOldGameContext() {
		if (context != null) {
			context.dispose();
			context = null;
		}
		mapContext = null;
	}

	/**
	 * Fills DnaMap from the compiled dnas.dat, since the server does not send the DNA list.
	 */
	public static void loadDnaList() {
		Assets.loadDnaList();
		if (Assets.dnaList.dnas != null) {
			DnaMap.init(Assets.dnaList);
		}
	}

	public static Preferences getPreferences(String name) {
		return PreferencesUtils.getPreferences(name);
	}

	public static FileHandle getTextureFile(String name) {
		return directory.child(name);
	}

	public static FileHandle getFontFile(String name) {
		return directory.child("Fonts/" + name);
	}

	public static FileWrapper internal(String name) {
		return new GdxFile(directory.child(name));
	}

	public static byte getClientType() {
		return (byte) appEvents.getOperatingSystemPlatform().getId();
	}

	public static SocialEnums.SocialNetworkSite getConnectedSocialNetwork() {
		return sessionManager.getUserInfo() == null
			? SocialEnums.SocialNetworkSite.None
			: sessionManager.getUserInfo().socialNetworkSite;
	}

	public static String getCurrentUsername() {
		return sessionManager.getUsername();
	}

	public static void updateUsername(String username) {
		if (sessionManager.getUserInfo() != null) {
			sessionManager.setUsername(username);
		}
	}

	public static long getGameCredits() {
		return gameCredits.getValue();
	}

	public static long getPremiumCredits() {
		return premiumCredits.getValue();
	}

	/**
	 * Skill points earned by the player's level and not yet spent on class levels.
	 */
	public static int unusedSkillPoints() {
		return LevelUtils.level(context.player.state.xp) - classState.totalPoints();
	}

	/**
	 * Tells the game screen, the purchase listener, of credits bought in a store.
	 */
	public static void onPurchase(int credits) {
		if (game != null) {
			game.onPurchased(Integer.toString(credits));
		}
	}

	public static void refreshChannelList() {
		channelInfoManager.refresh();
	}

	/**
	 * Rebuilds the game screen: its constructor rescales the fonts to the saved HUD size (the old
	 * screen's labels hold the disposed fonts) and resets the entity labels.
	 */
	public static void resizeHud(float scale) {
		resolution.resize(scale);
		game.dispose();
		game = new GameScreen(session);
		navigate(game);
	}
}
