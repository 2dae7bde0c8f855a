package fabrica.network;

public interface ConnectionListener {

	/**
	 * Both callbacks receive the Connection itself, despite the parameter name session.
	 */
	void onConnectionAccepted(Connection session);

	void onDisconnection(Connection session);
}
