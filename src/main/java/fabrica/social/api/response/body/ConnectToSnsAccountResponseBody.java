package fabrica.social.api.response.body;

/**
 * Result of connecting to a social network account: the session to go on with and the channel to
 * join.
 */
public class ConnectToSnsAccountResponseBody {
	private String sessionKey;
	private ChannelInfo channelInfo;

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
	}
}
