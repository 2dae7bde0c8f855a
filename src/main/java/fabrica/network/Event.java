/*
 * Handler bound to one event type byte; alloc returns a fresh message from create, and onTriggered
 * processes it.
 */
package fabrica.network;

public abstract class Event<C extends BaseSession, T extends Message> {
	public final byte type;

	public Event(byte type) {
		this.type = type;
	}

	public T alloc() {
		return create();
	}

	protected abstract T create();

	public abstract void onTriggered(C session, T message);
}
