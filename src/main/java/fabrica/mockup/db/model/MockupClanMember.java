/*
 * Plain mutable record of one user's membership in a clan: the clan key, the user key, a key of
 * the membership itself and the member's role. Each is read and written through a getter and
 * setter pair.
 */
package fabrica.mockup.db.model;

import fabrica.social.constants.SocialEnums;

public class MockupClanMember {
	private String clanKey;
	private String userKey;
	private String clanMemberKey;
	private SocialEnums.ClanMemberRole role;

	public MockupClanMember() {
	}

	public String getClanKey() {
		return clanKey;
	}

	public void setClanKey(String clanKey) {
		this.clanKey = clanKey;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public SocialEnums.ClanMemberRole getRole() {
		return role;
	}

	public void setRole(SocialEnums.ClanMemberRole role) {
		this.role = role;
	}

	public void setClanMemberKey(String clanMemberKey) {
		this.clanMemberKey = clanMemberKey;
	}

	public String getClanMemberKey() {
		return clanMemberKey;
	}
}
