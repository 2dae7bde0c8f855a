package fabrica.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;

/**
 * Credit balances kept on this machine, one per currency key, in the libGDX preferences file
 * ~/.prefs/LocalCreditStorage. LwjglPreferences is made directly, so no running libGDX application
 * is needed (the game server uses this headless).
 */
public class LocalCreditStorage {
	private static Preferences preferences;

	private static Preferences preferences() {
		if (preferences == null) {
			preferences = new LwjglPreferences("LocalCreditStorage", ".prefs/");
		}
		return preferences;
	}

	/**
	 * An unknown key, or a null one, reads as 0.
	 */
	public static synchronized long queryCredit(String currencyKey) {
		return preferences().getLong(String.valueOf(currencyKey), 0L);
	}

	public static synchronized void setCredit(String currencyKey, long amount) {
		preferences().putLong(String.valueOf(currencyKey), amount);
		preferences().flush();
	}
}
