/*
 * Logs analytics events only while Log.verbose is set, passing each to Log.e with an "[a] " prefix
 * and the criticality. get() creates one shared instance on first call, and onStart and onStop do
 * nothing.
 */
package fabrica.analytics.client;

import fabrica.utils.Log;

public class AppEventTrackerDesktop implements AppEventTrackerInterface {
	// singleton
	private static AppEventTrackerDesktop instance = null;

	// singleton
	public static AppEventTrackerDesktop get() {
		if (instance == null)
			instance = new AppEventTrackerDesktop();
		return instance;
	}

	private AppEventTrackerDesktop() {

	}

	@Override
	public void event(String eventName, int eventCriticality) {
		if (Log.verbose) Log.e("[a] " + eventName + ", criticality = " + eventCriticality);
	}

	@Override
	public void event(String eventName, int eventCriticality, Object... obj) {
		if (Log.verbose) {
			StringBuilder sb = new StringBuilder();
			// Each extra parameter is quoted and followed by a space, so params 5 and "x" give '5'
			// 'x' .
			for (Object o : obj)
				sb.append("'").append(o).append("' ");
			Log.e("[a] " + eventName + ", criticality = " + eventCriticality + ", " + sb.toString());
		}
	}

	@Override
	public void onStart() {}

	@Override
	public void onStop() {}

}
