/*
 * Receives player, world, purchase and admin activity as post calls that return nothing.
 * NullTracker implements all five methods with empty bodies.
 */
package fabrica.api;

import fabrica.network.BaseSession;
import fabrica.network.Message;

/**
 * Tracks player actions and events.
 */
public interface EventTracker {
	/**
	 * Usable wherever an EventTracker is required but nothing should be recorded; every call
	 * returns at once.
	 */
	public static class NullTracker implements EventTracker {
		@Override
		public void postClientEvent(BaseSession connection, int eventType, Message message) {
		}

		@Override
		public void postWorldEvent(String world, int eventType, Message message) {
		}

		@Override
		public void postTrackPurchaseEvent(String world, String userKey, short dnaId, int rcAmount) {
		}

		@Override
		public void postTrackAdminEvent(String world, String username, String title, String tags, int rcAmount) {
		}

		@Override
		public void postAdminCommand(String world, String command, String fromIP) {
		}
	}

	void postAdminCommand(String world, String command, String fromIP);

	void postClientEvent(BaseSession connection, int type, Message message);

	void postWorldEvent(String world, int type, Message message);
	
	void postTrackAdminEvent(String world, String title, String dna, String tags, int rcAmount);

	/**
	 * The dna argument is a short id, unlike the String dna in postTrackAdminEvent.
	 */
	void postTrackPurchaseEvent(String world, String userKey, short dna, int rcAmount);
}
