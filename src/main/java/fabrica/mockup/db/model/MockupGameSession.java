/*
 * Plain mutable record tying a session key to a user key and the key of the channel the session is
 * connected to; all three stay null until set.
 */
package fabrica.mockup.db.model;

public class MockupGameSession {
	private String sessionKey;
	private String userKey;
	private String connectedChannelKey;

	public MockupGameSession() {
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getConnectedChannelKey() {
		return connectedChannelKey;
	}

	public void setConnectedChannelKey(String connectedChannelKey) {
		this.connectedChannelKey = connectedChannelKey;
	}
}
