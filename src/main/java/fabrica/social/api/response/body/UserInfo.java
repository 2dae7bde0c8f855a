/*
 * Describes a user by name, key, clan, role and social site. Identity rests only on userKey, which
 * both equals and hashCode use.
 */
package fabrica.social.api.response.body;

import fabrica.social.constants.SocialEnums.ClanMemberRole;
import fabrica.social.constants.SocialEnums.SocialNetworkSite;
import fabrica.social.constants.SocialEnums.UserRole;

public class UserInfo {
	public String username;

	/**
	 * Marked transient, so Java serialization and libGDX Json leave it out when writing.
	 */
	public transient byte[] userData;
	public int clanId;

	public String userKey;
	/**
	 * Enum fields start at None instead of null, so toString prints "None" for a user whose role
	 * was never set.
	 */
	public UserRole role = UserRole.None;
	public ClanMemberRole clanMemberRole = ClanMemberRole.None;

	public SocialNetworkSite socialNetworkSite = SocialNetworkSite.None;
	public String publicUserKey;

	@Override
	public String toString() {
		return this.username + " (" + this.role + ") " + this.userKey;
	}

	/**
	 * Hashes only userKey, matching equals, so two objects with the same key but different names
	 * count as the same user.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userKey == null) ? 0 : userKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserInfo other = (UserInfo) obj;
		if (userKey == null) {
			if (other.userKey != null)
				return false;
		} else if (!userKey.equals(other.userKey))
			return false;
		return true;
	}
}
