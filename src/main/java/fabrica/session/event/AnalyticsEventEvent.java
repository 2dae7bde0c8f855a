/*
 * Forwards an AnalyticsEvent received on the client session to AnalyticsManager, passing its event
 * name and arguments on unchanged together with a fixed value of 100.
 */
package fabrica.session.event;

import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.message.AnalyticsEvent;
import fabrica.network.Event;
import fabrica.session.ClientSession;

/**
 * Receives AnalyticsEvent from server.
 */
public class AnalyticsEventEvent extends Event<ClientSession, AnalyticsEvent> {
	
	public AnalyticsEventEvent() {
		super((byte) 42);
	}

	@Override
	protected AnalyticsEvent create() {
		return new AnalyticsEvent();
	}

	@Override
	public void onTriggered(ClientSession session, AnalyticsEvent data) {
		AnalyticsManager.event(data.event, 100, data.arguments);
	}
}
