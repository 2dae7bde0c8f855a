/*
 * Holds the sign-in result as separate fields, each filled through its own setter with no checks.
 * Unset references read null and an unset clanId reads 0.
 */
package fabrica.social.api.response.body;

import fabrica.social.constants.SocialEnums.ClanMemberRole;
import fabrica.social.constants.SocialEnums.SocialNetworkSite;
import fabrica.social.constants.SocialEnums.UserRole;

/**
 * The user a game server signs in, with the character data saved at the last sign-out (Base64,
 * null when there is none).
 */
public class SignInResponseBody {
	private String username;
	/**
	 * Kept apart from publicUserKey; GetUserKeyAndRelationshipResponseBody maps a public key back
	 * to a key of this kind.
	 */
	private String userKey;
	private String publicUserKey;
	private UserRole role;
	/**
	 * A primitive, so a body whose clan was never set reads 0 rather than null, while
	 * clanMemberRole, an object, stays null unless set.
	 */
	private int clanId;
	private ClanMemberRole clanMemberRole;
	private SocialNetworkSite snsSite;
	/**
	 * Stored as Base64 text and not decoded here, so callers decode it and must handle null when
	 * no data was saved.
	 */
	private String userDataBase64;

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

	public String getPublicUserKey() {
		return publicUserKey;
	}

	public void setPublicUserKey(String publicUserKey) {
		this.publicUserKey = publicUserKey;
	}

	public UserRole getRole() {
		return role;
	}

	public void setRole(UserRole role) {
		this.role = role;
	}

	public int getClanId() {
		return clanId;
	}

	public void setClanId(int clanId) {
		this.clanId = clanId;
	}

	public ClanMemberRole getClanMemberRole() {
		return clanMemberRole;
	}

	public void setClanMemberRole(ClanMemberRole clanMemberRole) {
		this.clanMemberRole = clanMemberRole;
	}

	public SocialNetworkSite getSnsSite() {
		return snsSite;
	}

	public void setSnsSite(SocialNetworkSite snsSite) {
		this.snsSite = snsSite;
	}

	public String getUserDataBase64() {
		return userDataBase64;
	}

	public void setUserDataBase64(String userDataBase64) {
		this.userDataBase64 = userDataBase64;
	}
}
