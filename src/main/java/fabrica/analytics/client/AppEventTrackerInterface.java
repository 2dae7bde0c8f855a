/*
 * Contract for analytics trackers: start and stop hooks plus named events.
 */
package fabrica.analytics.client;

public interface AppEventTrackerInterface {
	void onStart();

	void event(String eventName, int eventCriticality);
	void event(String eventName, int eventCriticality, Object... obj);
	
	void onStop();
}
