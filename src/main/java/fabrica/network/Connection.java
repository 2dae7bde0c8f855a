/*
 * Abstract transport for one client. Subclasses supply the address, stopping, the connection
 * state, sending a message under an event id, and the error callbacks, while the base keeps the
 * attached session.
 */
package fabrica.network;

import java.net.SocketAddress;

public abstract class Connection {
	protected BaseSession session;

	public abstract SocketAddress getSocketAddress();

	public abstract void stop();

	public abstract boolean isConnected();

	public abstract void send(byte eventId, Message message);

	public BaseSession getSession() {
		return session;
	}

	public void setSession(BaseSession session) {
		this.session = session;
	}

	public abstract void onError(Throwable ex);

	public abstract void onEventError(Throwable ex);
}
