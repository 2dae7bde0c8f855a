/*
 * Replaces Gdx.app and Gdx.graphics with dynamic proxies that answer by method name only. install
 * must run before code reads preferences or the screen size. Each preference name gets one
 * LwjglPreferences, stored in a static map and backed by a file in a temporary folder.
 * postRunnable runs the runnable at once on the caller's thread, and getType says Desktop.
 */
package fabrica;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Gdx.app and Gdx.graphics for client tests without a window or natives: preferences are files in
 * a temporary folder, posted runnables run at once on the caller's thread, the screen is 1024x640.
 */
public final class HeadlessGdx {
	/**
	 * Static, so a second install returns the preferences already made, whose files stay in the
	 * first install's folder.
	 */
	private static final HashMap<String, Preferences> preferences = new HashMap<String, Preferences>();

	public static void install() throws Exception {
		final File dir = Files.createTempDirectory("fabrica-prefs").toFile();
		dir.deleteOnExit();
		Gdx.app = proxy(Application.class, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("getPreferences")) {
					// Locked so that two threads asking for the same name can't make two
					// Preferences objects.
					synchronized (preferences) {
						Preferences prefs = preferences.get(args[0]);
						if (prefs == null) {
							// Each preference name becomes a file of that name inside the
							// temporary folder.
							prefs = new LwjglPreferences(new FileHandle(new File(dir, (String) args[0])));
							preferences.put((String) args[0], prefs);
						}
						return prefs;
					}
				} else if (method.getName().equals("postRunnable")) {
					((Runnable) args[0]).run();
				} else if (method.getName().equals("getType")) {
					return Application.ApplicationType.Desktop;
				}
				// Every other Application method returns null, so only calls with object or void
				// results work through this proxy.
				return null;
			}
		});
		Gdx.graphics = proxy(Graphics.class, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				// The ints are boxed here and unboxed by the proxy; any other Graphics method
				// returns null.
				return method.getName().equals("getWidth") ? 1024 : method.getName().equals("getHeight") ? 640 : null;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(HeadlessGdx.class.getClassLoader(), new Class<?>[] { type }, handler);
	}
}
