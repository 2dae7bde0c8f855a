/*
 * Plain mutable record of a user account: a name and two keys, a role and a social network site, a
 * count of username changes, character appearance values, a rank, a maximum mail id and the last
 * access time. Each field is private, with a getter and setter pair, and no value is validated.
 * The primitive fields start at zero and the others at null.
 */
package fabrica.mockup.db.model;

import fabrica.social.constants.SocialEnums;

public class MockupUserAccount {
	private String username;
	private String userKey;
	private SocialEnums.UserRole role;
	private SocialEnums.SocialNetworkSite snsSite;
	/**
	 * Starts at 0; nothing here increments it, so callers must set the new count themselves.
	 */
	private int usernameChanges;
	private String publicUserKey;
	/**
	 * characterDnaId is a short, and characterHairStyle and rank are bytes, so they hold only
	 * -32768 to 32767 and -128 to 127 respectively.
	 */
	private short characterDnaId;
	private byte characterHairStyle;
	private byte rank;
	private int maxMailId;
	/**
	 * Epoch milliseconds of the last sign-in to a game server; null until the first.
	 */
	private Long lastAccessTime;

	public MockupUserAccount() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public SocialEnums.UserRole getRole() {
		return role;
	}

	public void setRole(SocialEnums.UserRole role) {
		this.role = role;
	}

	public SocialEnums.SocialNetworkSite getSnsSite() {
		return snsSite;
	}

	public void setSnsSite(SocialEnums.SocialNetworkSite snsSite) {
		this.snsSite = snsSite;
	}

	public int getUsernameChanges() {
		return usernameChanges;
	}

	public void setUsernameChanges(int usernameChanges) {
		this.usernameChanges = usernameChanges;
	}

	public String getPublicUserKey() {
		return publicUserKey;
	}

	public void setPublicUserKey(String publicUserKey) {
		this.publicUserKey = publicUserKey;
	}

	public short getCharacterDnaId() {
		return characterDnaId;
	}

	public void setCharacterDnaId(short characterDnaId) {
		this.characterDnaId = characterDnaId;
	}

	public byte getCharacterHairStyle() {
		return characterHairStyle;
	}

	public void setCharacterHairStyle(byte characterHairStyle) {
		this.characterHairStyle = characterHairStyle;
	}

	public byte getRank() {
		return rank;
	}

	public void setRank(byte rank) {
		this.rank = rank;
	}

	/**
	 * Reads the same field that setMaxMailId writes.
	 */
	public int getMaxMailId() {
		return maxMailId;
	}

	public void setMaxMailId(int maxMailId) {
		this.maxMailId = maxMailId;
	}

	public Long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(Long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}
}
