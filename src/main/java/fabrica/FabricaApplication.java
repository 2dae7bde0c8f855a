/*
 * Game entry point used by the platform launchers. The constructor copies the launch options into
 * static fields of C, sets the API host URLs and sets the preference prefix before any rendering
 * starts. create() runs once an OpenGL context exists: it measures the screen and texture limit,
 * picks the storage directory, records the install time and shows the splash screen, and only on
 * success does it set the initialized flag. pause() and dispose() check that flag, so a create()
 * that stopped on a storage error skips session teardown; resume() does not check it.
 */
package fabrica;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;

import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.client.ClientAPIProxy;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.quest.Objective;
import fabrica.api.quest.Quest;
import fabrica.assets.Assets;
import fabrica.g2d.Resolution;
import fabrica.g2d.UIControl;
import fabrica.game.Layer;
import fabrica.game.controller.ControllerClass;
import fabrica.i18n.Translate;
import fabrica.main.SplashScreen;
import fabrica.utils.GdxLogHandler;
import fabrica.utils.Log;
import fabrica.utils.PreferencesUtils;
import fabrica.utils.file.FileUtils;

import java.io.IOException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class FabricaApplication extends Game {
	/**
	 * Set only at the end of a successful create(); pause() and dispose() use it to avoid touching
	 * state that create() never built.
	 */
	private boolean initialized;

	private final String baseDir;

	private StorageType storageType;

	private String socialHostUrl, creditHostUrl;

	public static enum StorageType {
		Absolute,
		Local,
		Internal
	}

	/**
	 * Must run before create(), because it sets the static values that create() reads, including
	 * the game tag used as the preference prefix.
	 */
	public FabricaApplication(String gameTag, String baseDir, StorageType storageType,
		String socialHostUrl, String creditHostUrl, boolean debug, boolean isLowMemory,
		final AppEvents appEvents) {

		C.gameTag = gameTag;

		this.baseDir = baseDir;
		this.storageType = storageType;
		this.socialHostUrl = socialHostUrl;
		this.creditHostUrl = creditHostUrl;

		C.debug = debug;
		C.appEvents = appEvents;
		C.isLowMemory = isLowMemory;

		ClientAPIProxy.setSocialHostUrl(this.socialHostUrl);
		ClientAPIProxy.setCreditHostUrl(this.creditHostUrl);

		// Set in the constructor so the prefix is already in place when create() reads the
		// tracking preferences.
		PreferencesUtils.setPrefix(C.gameTag);
	}

	@Override
	public void create() {
		Log.init("Fabrica", new GdxLogHandler(), C.debug);

		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();
		// The scale stays 1, so Resolution always receives a scale of 1 from this method.
		float scl = 1;
		float ppiX = Gdx.graphics.getPpiX();
		float ppiY = Gdx.graphics.getPpiY();

		// Now that we have an OPENGL context, we can get the max texture size.
		final IntBuffer texBuffer = BufferUtils.newIntBuffer(16);
		// This query needs a live GL context, which is why it runs here and not in the
		// constructor; the buffer holds 16 ints but only the first is read.
		Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, texBuffer);
		final int maxTextureSize = texBuffer.get();
		// A limit below 4096, for example 2048, marks the device as low resolution; exactly 4096
		// does not.
		C.isLowResolution = maxTextureSize < 4096;

		AnalyticsManager.event(
			"ScreenResolution",
			100,
			"resolution", String.format("%dx%d", width, height),
			"screenWidth", width,
			"screenHeight", height,
			"ppiX", ppiX,
			"ppiY", ppiY,
			"lowMem", C.isLowMemory,
			"lowRes", C.isLowResolution,
			"maxTex", maxTextureSize);

		C.resolution = new Resolution(width, height,scl);
		Log.i("Resolution is " + width + "x" + height + " scl:" + C.resolution.scale);

		if (Log.verbose){
			Log.v("Social Host " + socialHostUrl);
			Log.v("Credit Host " + creditHostUrl);
		}

		// Set up the start up time so we can compute the session time later.
		C.startTime = System.currentTimeMillis();

		// Define the storage type.
		try {
			// Absolute uses baseDir as given, Local uses device storage when FileUtils reports it
			// available, and any other type, Internal included, uses the internal files.
			if (storageType == StorageType.Absolute) {
				C.directory = Gdx.files.absolute(baseDir);
			} else if (storageType == StorageType.Local) {
				// Fall back to the internal files when local storage is not available.
				if (FileUtils.isStoredFilesAvailable(baseDir)) {
					C.directory = FileUtils.getStorageFile(baseDir);
				} else {
					if (Log.verbose) Log.e("Warning: Local storage not available!");
					C.directory = Gdx.files.internal(baseDir);
				}
			} else {
				C.directory = Gdx.files.internal(baseDir);
			}
			if (Log.verbose) Log.v("Base Directory: (" + storageType + ") " + C.directory);
		} catch (IOException exception) {
			// On a storage failure the error goes to the app events and create() returns early,
			// leaving initialized false and no screen set.
			C.appEvents.onDeviceError(
				new DeviceException("Unable to access the device storage")
			);
			AnalyticsManager.event("App.DeviceException", 0);
			return;
		}

		UIControl.resolution = C.resolution;

		// Load the stored install time.
		final Preferences tracking = C.getPreferences("tracking");
		// Zero is the default when no install time has been stored, and the branch below treats it
		// as a first launch.
		C.installTime = tracking.getLong("installTime", 0);

		C.staticFileManager.initialize();

		// This is the first time we have called create...
		if (C.installTime == 0) {
			// Initialize our tracking data.
			C.installTime = System.currentTimeMillis();
			tracking.putLong("installTime", C.installTime);
			// Flushed at once so the install time persists even if the app is killed before a
			// normal exit; otherwise the next launch would count as a first install again.
			tracking.flush();

			// Notify analytics we have been installed.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			AnalyticsManager.event("App.OnCreate", 0, "installed", sdf.format(new Date()));
		} else {
			final long insTime = System.currentTimeMillis() - C.installTime;
			// Time since install in the largest fitting unit, truncated: 5,400,000 ms (90 minutes)
			// gives 1h, 30 seconds gives 0m, and from 24 hours on whole days are used.
			final String instTime = insTime < 1000 * 60 * 60
				? insTime / (60 * 1000) + "m"
				: insTime < 1000 * 60 * 60 * 24 ? insTime / (60 * 60 * 1000) + "h"
				: insTime / (60 * 60 * 24 * 1000) + "d";
			AnalyticsManager.event("App.OnCreate", 0, "restarted", instTime);
		}

		// Setup the initial screen to render in the main game loop,
		// and game players will hit our splash screen first.
		setScreen(new SplashScreen());

		initialized = true;
	}

	@Override
	public void pause() {
		super.pause();
		// Before a successful create() only the base Game pause runs and no analytics event is
		// sent.
		if (initialized) {
			if (C.context != null) {
				C.context.environment.pause();
			}
			AnalyticsManager.event("App.OnPause", 0);
		}
	}

	@Override
	public void resume() {
		super.resume();
		AnalyticsManager.event("App.OnResume", 0);
	}

	@Override
	public void dispose() {
		if (initialized) {
			// Session length measured from C.startTime, which create() sets; 45,000 ms gives 45s
			// and 90,000 ms gives 1m.
			final long sessionTime = System.currentTimeMillis() - C.startTime;
			final String timeString = sessionTime < 60 * 1000
				? sessionTime / 1000 + "s"
				: sessionTime < 1000 * 60 * 60 ? sessionTime / (60 * 1000) + "m"
				: sessionTime < 1000 * 60 * 60 * 24 ? sessionTime / (60 * 60 * 1000) + "h"
				: sessionTime / (60 * 60 * 24 * 1000) + "d";
			AnalyticsManager.event("App.OnDispose", 0, "sessionTime", timeString);

			if (Log.verbose) Log.v("dispose, sessiontime=" + timeString);

			if (Log.verbose) {
				// Reference every quest, objective and DNA translation term so that
				// missing translations can be spotted.
				for (Quest q : C.quests.listAllQuests()) {
					Translate.translate("Quest." + q.name + ".Title");
					Translate.translate("Quest." + q.name);

					for (Objective item : q.items) {
						Translate.translate("Objective." + item.getKey(q) + ".Title");
						Translate.translate("Objective." + item.getKey(q));
					}
				}
				if (DnaMap.getDnaList() != null) {
					for (final Dna dna : DnaMap.listAll()) {
						Translate.translate("dna." + dna.name, dna.name);
					}

					final Set<String> itemsList = new TreeSet<String>();

					for (final Dna dna : DnaMap.listAll()) {
						Assets.components.findOrReturnNull("Controller/" + dna.controller);

						final ControllerClass<?> controller = (ControllerClass<?>)
							Assets.components.findOrReturnNull("Controllers/" + dna.controller);

						// A DNA entry whose controller cannot be found is reported on stderr and
						// skipped, so one bad entry does not stop the scan.
						if (controller == null) {
							System.err.println(
								"WARNING: Controller not found for: "
								+ dna + " Controllers/" + dna.controller);
							continue;
						}

						final int layer = controller.getLayer();
						if (layer == Layer.StaticItem) {
							itemsList.add(dna.model);
						}
					}
				}
			}

			// Unload the translation data.
			Translate.dispose();

			// Kill the current game session.
			if (C.context != null) {
				// Teardown runs in this order: translations, game context, session, voice, assets,
				// audio, and the base Game dispose last.
				C.context.dispose();
			}

			C.sessionManager.stopCurrentSession();
			if (C.voiceManager != null) {
				C.voiceManager.dispose();
			}
			Assets.dispose();
			if (C.audio != null) {
				C.audio.dispose();
			}
			super.dispose();
		}
	}
}
