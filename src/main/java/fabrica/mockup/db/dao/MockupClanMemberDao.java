/*
 * Seeds six clan memberships, three per clan, each clan with exactly one Leader, and finds a
 * user's membership by user key. The memberships link the user keys from MockupUserDao to the two
 * clans from MockupClanDao. These links are plain strings, so they must stay in step with the keys
 * used in those stores.
 */
package fabrica.mockup.db.dao;

import fabrica.mockup.db.model.MockupClanMember;
import fabrica.social.constants.SocialEnums;

public class MockupClanMemberDao extends MockupDao<MockupClanMember> {

    public MockupClanMemberDao() {
        // Clan 1 members
        MockupClanMember clan1Member1 = new MockupClanMember();
        clan1Member1.setClanMemberKey("Clan1Member1");
        clan1Member1.setClanKey("Clan1Key");
        clan1Member1.setUserKey("User1Key");
        clan1Member1.setRole(SocialEnums.ClanMemberRole.Leader);
        // Each membership is stored under its own membership key, not the user key, so
        // findByUserKey has to scan all values.
        save(clan1Member1.getClanMemberKey(), clan1Member1);

        MockupClanMember clan1Member2 = new MockupClanMember();
        clan1Member2.setClanMemberKey("Clan1Member2");
        clan1Member2.setClanKey("Clan1Key");
        clan1Member2.setUserKey("User2Key");
        clan1Member2.setRole(SocialEnums.ClanMemberRole.CoLeader);
        save(clan1Member2.getClanMemberKey(), clan1Member2);

        MockupClanMember clan1Member3 = new MockupClanMember();
        clan1Member3.setClanMemberKey("Clan1Member3");
        clan1Member3.setClanKey("Clan1Key");
        clan1Member3.setUserKey("User3Key");
        clan1Member3.setRole(SocialEnums.ClanMemberRole.Member);
        save(clan1Member3.getClanMemberKey(), clan1Member3);

        // Clan 2 members
        MockupClanMember clan2Member1 = new MockupClanMember();
        clan2Member1.setClanMemberKey("Clan2Member1");
        clan2Member1.setClanKey("Clan2Key");
        clan2Member1.setUserKey("User4Key");
        clan2Member1.setRole(SocialEnums.ClanMemberRole.Member);
        save(clan2Member1.getClanMemberKey(), clan2Member1);

        MockupClanMember clan2Member2 = new MockupClanMember();
        clan2Member2.setClanMemberKey("Clan2Member2");
        clan2Member2.setClanKey("Clan2Key");
        clan2Member2.setUserKey("User5Key");
        clan2Member2.setRole(SocialEnums.ClanMemberRole.Member);
        save(clan2Member2.getClanMemberKey(), clan2Member2);

        MockupClanMember clan2Member3 = new MockupClanMember();
        clan2Member3.setClanMemberKey("Clan2Member3");
        clan2Member3.setClanKey("Clan2Key");
        // The debug user leads clan 2, which MockupClanDao marks invite-only.
        clan2Member3.setUserKey("DEBUG_USER_KEY");
        clan2Member3.setRole(SocialEnums.ClanMemberRole.Leader);
        save(clan2Member3.getClanMemberKey(), clan2Member3);
    }

    /**
     * Returns the first membership whose user key equals the argument exactly, case-sensitive, or
     * null if none does. Each user has one membership in the seed data, so at most one matches. A
     * stored member with a null user key would throw NullPointerException here.
     */
    public MockupClanMember findByUserKey(String userKey) {
        MockupClanMember result = null;

        for (MockupClanMember member : data.values()) {
            if (member.getUserKey().equals(userKey)) {
                result = member;
                break;
            }
        }

        return result;
    }
}
