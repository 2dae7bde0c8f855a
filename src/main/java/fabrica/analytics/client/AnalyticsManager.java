package fabrica.analytics.client;

public class AnalyticsManager {
	/**
	 * Nothing here ever assigns this field, so it stays null and every method below does nothing.
	 */
	static AppEventTrackerInterface eventTracker = null;
	
	// Analytics tracking is disabled: the tracker is not stored and events are dropped.
	public static void setEventTracker(AppEventTrackerInterface evtTracker) {
	}

	public static void event(final String name, final int criticality) {
	}
	
	public static void event(final String name, final int criticality, Object... params) {
	}

	public static void onStart() {
	}
	
	public static void onStop() {
	}
}
