/*
 * Callbacks for when a connection is accepted and when it disconnects.
 */
package fabrica.network;

public interface ConnectionListener {

	void onConnectionAccepted(Connection connection);

	void onDisconnection(Connection connection);
}
