/*
 * Holds the user's game settings: the constructor loads each one from the settings preferences
 * with a fallback default, and save() writes them all back. The defaults for device power and HUD
 * size depend on the platform, the low-memory flag and the screen size, but a stored value always
 * wins.
 */
package fabrica;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Currently stored game settings.
 */
public class Settings {
	public enum DevicePower {
		LowEnd,
		Standard,
		HighEnd
	}

	public enum HudSize {
		/**
		 * Each size carries a scale multiplier, from 0.8 for Small to 1.3 for Large.
		 */
		Small(.8f),
		Medium(1.0f),
		Large(1.3f);

		public float scale;

		private HudSize(final float scale) {
			this.scale = scale;
		}
	}

	public boolean soundEnabled;
	public boolean musicEnabled;
	public boolean vibrateEnabled;
	public boolean showQuests;

	public DevicePower devicePower;
	public HudSize hudSize;
	public boolean quickChatButtons;
	public boolean joypad;

	public Settings() {
		Preferences settings = C.getPreferences("settings");

		// Initialize variables from stored global settings.
		soundEnabled = settings.getBoolean("soundEnabled", true);
		musicEnabled = settings.getBoolean("musicEnabled", true);
		vibrateEnabled = settings.getBoolean("vibrateEnabled", true);
		showQuests = settings.getBoolean("showQuests", true);

		// Default device power: high end on desktop, low end on low memory devices,
		// standard otherwise.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			// valueOf throws IllegalArgumentException when a stored name matches no constant.
			devicePower = DevicePower.valueOf(
				settings.getString("devicePower", DevicePower.HighEnd.name()));
		} else if (C.isLowMemory) {
			devicePower = DevicePower.valueOf(
				settings.getString("devicePower", DevicePower.LowEnd.name()));
		} else {
			devicePower = DevicePower.valueOf(
				settings.getString("devicePower", DevicePower.Standard.name()));
		}

		// Guess a default HUD size for really small or enormous screens.
		HudSize hudSize = HudSize.Medium;
		// Uses the longer screen side: 1024x640 gives 1024, which keeps Medium; below 800 is Small
		// and above 1280 is Large.
		final int maxSize = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		if (maxSize < 800) {
			hudSize = HudSize.Small;
		} else if (maxSize > 1280) {
			hudSize = HudSize.Large;
		}

		// The local hudSize shadows the field, so the guess only acts as the default for the
		// stored value.
		this.hudSize = HudSize.valueOf(settings.getString("hudSize", hudSize.name()));
		quickChatButtons = settings.getBoolean("quickChatButtons", false);
		joypad = settings.getBoolean("joypad", true);
	}

	/**
	 * Writes every field under the same keys the constructor reads, so a Settings built afterwards
	 * loads the same values.
	 */
	public void save() {
		Preferences prefs = C.getPreferences("settings");
		prefs.putBoolean("soundEnabled", soundEnabled);
		prefs.putBoolean("musicEnabled", musicEnabled);
		prefs.putBoolean("vibrateEnabled", vibrateEnabled);
		prefs.putBoolean("showQuests", showQuests);
		prefs.putString("devicePower", devicePower.name());
		prefs.putBoolean("quickChatButtons", quickChatButtons);
		prefs.putBoolean("joypad", joypad);
		prefs.putString("hudSize", hudSize.name());

		// Save the settings immediately.
		prefs.flush();
	}
}
