/*
 * Checks the startup data the client reads from data/Client, with no window. setUp installs
 * HeadlessGdx, sets this class's preference prefix and points C.directory at data/Client once for
 * all tests. The tests then cover the DNA list in DnaMap, Settings round-tripping through stored
 * preferences, UTF-8 translations, a translated text for each denial reason, and a map image for
 * each MockupDB channel. The denial test puts a HUD, a context and an audio into C's static fields
 * and sets them back to null in a finally block, so later tests never see them.
 */
package fabrica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;

import fabrica.api.action.Denial;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.audio.Audio;
import fabrica.game.GameContext;
import fabrica.game.hud.GameHud;
import fabrica.i18n.Translate;
import fabrica.mockup.db.MockupDB;
import fabrica.session.event.DenialEvent;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.utils.PreferencesUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.misc.Unsafe;

/**
 * What SplashScreen.loadGame reads from the client's base directory data/Client before the main
 * menu: settings, translations and the compiled DNA list.
 */
public class ClientSetupTest {
	@BeforeClass
	public static void setUp() throws Exception {
		// Installed first: the settings test reads preferences through Gdx.app, and its expected
		// defaults depend on the 1024x640 screen that HeadlessGdx reports.
		HeadlessGdx.install();
		PreferencesUtils.setPrefix("ClientSetupTest");
		// A relative path, so the tests must run from the project root, where data/Client holds
		// dnas.dat, translation.properties and Maps.
		C.directory = new FileHandle(new File("data/Client"));
	}

	@Test
	public void loadDnaListFillsDnaMapFromDnasDat() {
		C.loadDnaList();

		// The list DnaMap serves is the same object Assets holds. Lookups by name ignore case, and
		// id 1 leads back to the same Dna as "playermale".
		assertSame(Assets.dnaList, DnaMap.getDnaList());
		assertEquals(1, DnaMap.get("PlayerMale").id);
		assertSame(DnaMap.get("playermale"), DnaMap.get(1));
	}

	@Test
	public void settingsTakeStoredValuesOverTheDefaults() {
		Preferences stored = C.getPreferences("settings");
		// Cleared so that values saved by an earlier run can't hide the defaults.
		stored.clear();
		Settings settings = new Settings();
		// A desktop screen of 1024x640 gets the high-end renderer and the medium HUD.
		assertEquals(Settings.DevicePower.HighEnd, settings.devicePower);
		assertEquals(Settings.HudSize.Medium, settings.hudSize);
		assertEquals(true, settings.soundEnabled);

		settings.hudSize = Settings.HudSize.Small;
		settings.soundEnabled = false;
		// save writes to the cleared preferences, and a new Settings reads them back in place of
		// the defaults.
		settings.save();
		settings = new Settings();
		assertEquals(Settings.HudSize.Small, settings.hudSize);
		assertEquals(false, settings.soundEnabled);
	}

	@Test
	public void translationsAreReadAsUtf8ForTheChosenLanguage() throws Exception {
		File file = File.createTempFile("translation", ".properties");
		file.deleteOnExit();
		// Written as UTF-8 bytes, so é only comes back whole if the file is read as UTF-8. Each
		// key carries a language suffix, and a Translate made for "en" must pick the .en entry.
		Files.write(file.toPath(), "Hud.Cafe.en = Café\nHud.Cafe.fr = Le café\n".getBytes(StandardCharsets.UTF_8));
		Translate translate = new Translate(Locale.ENGLISH, "en");
		translate.loadFromFile(C.directory.child("translation.properties"));
		// Loaded after the shipped file into the same Translate, which adds its keys to those
		// already loaded.
		translate.loadFromFile(new FileHandle(file));
		Translate.init(translate);

		assertEquals("Play", Translate.translate("MainScreen.Play"));
		assertEquals("Café", Translate.translate("Hud.Cafe"));
	}

	/**
	 * Static so that ErrorLineHud can reach it: the HUD below is made without running its
	 * constructor or its field initializers.
	 */
	static final ArrayList<String> errorLines = new ArrayList<String>();

	/** The HUD's quick error line, without the HUD's widgets (its constructor needs GL). */
	public static class ErrorLineHud extends GameHud {
		@Override public void showQuickErrorMessage(String errorMessage) { errorLines.add(errorMessage); }
		/**
		 * Left empty so that any call to them stays away from widgets that were never built.
		 */
		@Override public void closeAllDialogs() { }
		@Override public void onToggleCharacter() { }
		@Override public void updateAntidotePurchaseInterval(short seconds) { }
	}

	@Test
	public void everyDenialReasonShowsAText() throws Exception {
		Translate translate = new Translate(Locale.ENGLISH, "en");
		translate.loadFromFile(C.directory.child("translation.properties"));
		Translate.init(translate);
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Unsafe unsafe = (Unsafe) f.get(null);
		// allocateInstance makes each object without running a constructor, so every field keeps
		// its default value and no GL work happens.
		C.gameHud = (GameHud) unsafe.allocateInstance(ErrorLineHud.class);
		C.context = (GameContext) unsafe.allocateInstance(GameContext.class);
		C.audio = new Audio() {
			@Override public void deny() { }
		};
		Denial denial = new Denial();
		try {
			// Reasons 0 to 20 make 21 events, and every reason except 16 must add one line.
			for (int reason = 0; reason <= 20; reason++) {
				denial.reason = (byte) reason;
				new DenialEvent().onTriggered(null, denial);
			}
		} finally {
			// Reset even if an event throws, so no partly built HUD, context or audio stays in C.
			C.gameHud = null;
			C.context = null;
			C.audio = null;
		}
		assertEquals(20, errorLines.size()); // reason 16 only updates the antidote timer
		for (String text : errorLines) {
			// A text that starts with '[' counts here as a missing translation, with the failing
			// text as the assertion message.
			assertFalse(text, text.startsWith("["));
		}
	}

	@Test
	public void everyChannelOfTheTravelGridHasItsMapImage() {
		// TravelChannelHud loads Maps/<map>.jpg for each channel tile; a missing one ends the client.
		for (ChannelInfo channel : MockupDB.channelDao.listAll()) {
			assertTrue(channel.getMapName(), C.directory.child("Maps/" + channel.getMapName() + ".jpg").exists());
		}
	}
}
