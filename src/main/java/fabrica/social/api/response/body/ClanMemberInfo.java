/*
 * Holds one clan member as sent by the social API: display name, character looks, rank, role in
 * the clan, clan key, public user key and last access time. It is a plain bean with a getter and
 * setter for each field.
 */
package fabrica.social.api.response.body;

import fabrica.social.constants.SocialEnums.ClanMemberRole;

public class ClanMemberInfo {
	private String username;
	/**
	 * The DNA id is a short and the hair style and rank are bytes, narrower than the int fields of
	 * the same names in GetUserInfoResponseBody.
	 */
	private short characterDnaId;
	private byte characterHairStyle;
	private byte rank;
	private ClanMemberRole clanMemberRole;
	private String clanKey;
	private String publicUserKey;
	/**
	 * Boxed Long, so it can be null when the time is unknown, unlike the primitive long in
	 * GetUserInfoResponseBody.
	 */
	private Long lastAccessTime;
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public ClanMemberRole getClanMemberRole() {
		return clanMemberRole;
	}

	public void setClanMemberRole(ClanMemberRole clanMemberRole) {
		this.clanMemberRole = clanMemberRole;
	}

	public String getClanKey() {
		return clanKey;
	}

	public void setClanKey(String clanKey) {
		this.clanKey = clanKey;
	}

	public String getPublicUserKey() {
		return publicUserKey;
	}

	public void setPublicUserKey(String publicUserKey) {
		this.publicUserKey = publicUserKey;
	}

	public Long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(Long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

}
