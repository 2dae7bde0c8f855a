/*
 * Carries the result of a handshake with the social service: the session key and id, the user's
 * name and keys, role, social network site and key, a static file server key, and optionally the
 * channel the user is already connected to. It is a plain bean with no validation.
 */
package fabrica.social.api.response.body;

import fabrica.social.constants.SocialEnums;

public class HandshakeResponseBody {

	private String sessionKey;
	private String username;
	/**
	 * Starts as null rather than a None value, so readers must allow for an absent site.
	 */
	private SocialEnums.SocialNetworkSite snsSite = null;
	private String snsUserKey = null;

	/**
	 * Starts as false until set.
	 */
	private boolean hasConnectedChannel = false;

	/**
	 * Stays null unless setChannelInfo is called. The class does not keep it in step with
	 * hasConnectedChannel, so readers should null-check it even when the flag is true.
	 */
	private ChannelInfo channelInfo = null;

	private String userKey;
	/**
	 * Primitive long, so an unset session id reads as 0.
	 */
	private long sessionId;
	private String publicUserKey;
	private SocialEnums.UserRole userRole;
	private String staticFileServerKey;
	
	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public SocialEnums.SocialNetworkSite getSnsSite() {
		return snsSite;
	}

	public void setSnsSite(SocialEnums.SocialNetworkSite socialNetworkSite) {
		this.snsSite = socialNetworkSite;
	}

	public String getSnsUserKey() {
		return snsUserKey;
	}

	public void setSnsUserKey(String snsUserKey) {
		this.snsUserKey = snsUserKey;
	}

	public boolean getHasConnectedChannel() {
		return hasConnectedChannel;
	}

	public void setHasConnectedChannel(boolean hasConnectedChannel) {
		this.hasConnectedChannel = hasConnectedChannel;
	}

	public ChannelInfo getChannelInfo() {
		return this.channelInfo;
	}

	public void setChannelInfo(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	public void setPublicUserKey(String publicUserKey) {
		this.publicUserKey = publicUserKey;
	}

	public String getPublicUserKey() {
		return this.publicUserKey;
	}

	public long getSessionId() {
		return this.sessionId;
	}
	
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public SocialEnums.UserRole getUserRole() {
		return this.userRole;
	}

	public void setUserRole(SocialEnums.UserRole userRole) {
		this.userRole = userRole;
	}

	public String getUserKey() {
		return this.userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getStaticFileServerKey() {
		return this.staticFileServerKey;
	}

	public void setStaticFileServerKey(String staticFileServerKey) {
		this.staticFileServerKey = staticFileServerKey;
	}
}
