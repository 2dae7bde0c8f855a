/*
 * Pairs a ClanInfo with a ClanMemberRole through plain getters and setters; neither field is
 * checked, and both read null until set.
 */
package fabrica.social.api.response.body;

import fabrica.social.constants.SocialEnums.ClanMemberRole;

/**
 * A clan together with the asking user's role in it.
 */
public class ClanWithMemberInfo {
	private ClanInfo clanInfo;
	private ClanMemberRole clanMemberRole;

	public ClanInfo getClanInfo() {
		return clanInfo;
	}

	public void setClanInfo(ClanInfo clanInfo) {
		this.clanInfo = clanInfo;
	}

	public ClanMemberRole getClanMemberRole() {
		return clanMemberRole;
	}

	public void setClanMemberRole(ClanMemberRole clanMemberRole) {
		this.clanMemberRole = clanMemberRole;
	}
}
