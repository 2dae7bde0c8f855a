/*
 * Issues int ids and creates new Connection instances for a transport.
 */
package fabrica.network;

public interface ConnectionFactory {
	int generateId();

	Connection createConnection();
}
