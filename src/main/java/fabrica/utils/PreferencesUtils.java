/*
 * Opens libGDX Preferences under the name given to setPrefix, an underscore, and the requested
 * name.
 */
package fabrica.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class PreferencesUtils
{
	// Prefix prepended to every preferences name
	private static String		prefix	= null;
	
	public static void setPrefix(String prfx)
	{
		prefix = prfx;
	}
	
	public static Preferences getPreferences(String name)
	{
		return Gdx.app.getPreferences(prefix + "_" + name);
	}
}
