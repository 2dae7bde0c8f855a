/*
 * Carries the social API's answer about one user: names and keys, clan id and clan role, user
 * role, social network site, last access time and character looks. It is a plain bean with a
 * getter and setter per field and no logic of its own.
 */
package fabrica.social.api.response.body;

import fabrica.social.constants.SocialEnums.ClanMemberRole;
import fabrica.social.constants.SocialEnums.SocialNetworkSite;
import fabrica.social.constants.SocialEnums.UserRole;

public class GetUserInfoResponseBody {
	private String username;
	private String userKey;
	private String publicUserKey;
	/**
	 * Plain int, so an unset clan id reads as 0, not null.
	 */
	private int clanId;
	/**
	 * Object fields such as role, snsSite and clanMemberRole start as null, unlike UserInfo, which
	 * starts its enums at None.
	 */
	private UserRole role;
	private SocialNetworkSite snsSite;
	private ClanMemberRole clanMemberRole;
	/**
	 * Primitive long that defaults to 0, where ClanMemberInfo uses a nullable Long for the same
	 * value.
	 */
	private long lastAccessTime;
	/**
	 * Hair style, DNA id and rank are ints here, while ClanMemberInfo holds them as byte, short
	 * and byte. Copying these values into ClanMemberInfo needs an explicit narrowing cast.
	 */
	private int characterHairStyle;
	private int characterDnaId;
	private int rank;

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserKey() {
		return this.userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getPublicUserKey() {
		return this.publicUserKey;
	}
	
	public void setPublicUserKey(String publicUserKey) {
		this.publicUserKey = publicUserKey;
	}

	public int getClanId() {
		return this.clanId;
	}

	public void setClanId(int clanId) {
		this.clanId = clanId;
	}

	public UserRole getRole() {
		return this.role;
	}

	public void setRole(UserRole role) {
		this.role = role;
	}

	public SocialNetworkSite getSnsSite() {
		return this.snsSite;
	}

	public void setSnsSite(SocialNetworkSite snsSite) {
		this.snsSite = snsSite;
	}

	public ClanMemberRole getClanMemberRole() {
		return this.clanMemberRole;
	}

	public void setClanMemberRole(ClanMemberRole clanMemberRole) {
		this.clanMemberRole = clanMemberRole;
	}

	public long getLastAccessTime() {
		return this.lastAccessTime;
	}

	public void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public int getCharacterHairStyle() {
		return this.characterHairStyle;
	}

	public void setCharacterHairStyle(int characterHairStyle) {
		this.characterHairStyle = characterHairStyle;
	}

	public int getCharacterDnaId() {
		return this.characterDnaId;
	}

	public void setCharacterDnaId(int characterDnaId) {
		this.characterDnaId = characterDnaId;
	}

	public int getRank() {
		return this.rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
