/*
 * Routes packets to Event handlers stored by type byte in a 128-slot table. dispatch queues a task
 * on the executor channel of the packet's session. The task logs at FINEST, reports to the tracker
 * when one is set, calls the handler, and passes any throwable to the connection's onError.
 */
package fabrica.network;

import fabrica.api.EventTracker;
import fabrica.sync.ParalellExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EventHandler {
	static final byte EVENT_DISCONNECTED = -1;
	protected final Event[] events;
	Logger logger = Logger.getLogger("fabrica.network.EventHandler");
	protected ParalellExecutor executor;
	protected EventTracker eventTracker;

	public EventHandler(EventTracker eventTracker, ParalellExecutor executor) {
		this.eventTracker = eventTracker;
		this.executor = executor;
		this.events = new Event[128];
	}

	public <T extends Message> void register(final Event event) {
		// A type outside 0 to 127, such as EVENT_DISCONNECTED (-1), throws
		// ArrayIndexOutOfBoundsException; registering a type again replaces the earlier handler.
		events[event.type] = event;
	}

	public void dispatch(final Packet packet) {
		final int channel = packet.session.executorChannel;

		executor.dispatch(channel, new Runnable() {
			@Override
			public void run() {
				try {
					if (logger.getLevel() == Level.FINEST)
						logger.log(Level.FINEST, String.format("[SYSTEM][EVENTS][%s] dispatching message on channel: %s", Thread.currentThread().getId(), channel));

					if (eventTracker != null)
						eventTracker.postClientEvent(packet.session, packet.eventId, packet.getMessage());


					events[packet.eventId].onTriggered(packet.session, packet.getMessage());
				} catch (Throwable ex) {
					packet.session.getConnection().onError(ex);
				}
			}
		});
	}


	public void stop() {
		executor.stop();
	}
}
