/*
 * Holds a client's connection and the executor channel, 0 by default, on which EventHandler runs
 * this session's events.
 */
package fabrica.network;

public abstract class BaseSession {
	int executorChannel = 0;
	Connection connection;

	int getExecutorChannel() {
		return executorChannel;
	}

	public void setExecutorChannel(int executorChannel) {
		this.executorChannel = executorChannel;
	}


	public Connection getConnection() {
		return connection;
	}
}
