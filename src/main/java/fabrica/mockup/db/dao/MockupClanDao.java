/*
 * Holds two seeded clans keyed by clan key, plus a separate map of pending clan invites per user
 * alongside the inherited store. An invite is recorded only when the clan key is found in the
 * store. New clan ids come from a counter that starts above the seeded ids.
 */
package fabrica.mockup.db.dao;

import fabrica.Constants;
import fabrica.social.api.response.body.ClanInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MockupClanDao extends MockupDao<ClanInfo> {

    /**
     * Starts at 10, above the seeded ids 1 and 2. getNextClanId returns the current value and then
     * adds one, giving 10, 11, 12 and so on.
     */
    private int clanIdGenerator = 10;
    /**
     * Maps a user key to the set of clan keys that invited that user. Because it is a set,
     * inviting a user twice to the same clan stores one entry.
     */
    private HashMap<String, Set<String>> invites = new HashMap<String, Set<String>>();

    public MockupClanDao() {
        // Build the data store:
        // Clans
        ClanInfo clan1 = new ClanInfo();
        clan1.setId(1);
        clan1.setClanKey("Clan1Key");
        clan1.setTag("cool_tribe");
        clan1.setBackgroundColor(Constants.CLAN_COLORS[1]);
        clan1.setForegroundColor(Constants.CLAN_COLORS[2]);
        clan1.setBackgroundSymbol((byte) 2);
        clan1.setForegroundSymbol((byte) 1);
        clan1.setClanMemberCount(3);
        clan1.setPoints(7L);
        clan1.setInviteOnly(false);
        clan1.setActive(true);
        save(clan1.getClanKey(), clan1);

        ClanInfo clan2 = new ClanInfo();
        clan2.setId(2);
        clan2.setClanKey("Clan2Key");
        clan2.setTag("mdk");
        clan2.setBackgroundColor(Constants.CLAN_COLORS[3]);
        clan2.setForegroundColor(Constants.CLAN_COLORS[4]);
        clan2.setBackgroundSymbol((byte) 0);
        clan2.setForegroundSymbol((byte) 3);
        clan2.setClanMemberCount(3);
        clan2.setInviteOnly(true);
        clan2.setPoints(3L);
        clan2.setActive(true);
        save(clan2.getClanKey(), clan2);
    }

    public int getNextClanId() {
        return clanIdGenerator++;
    }

    /**
     * Linear scan by numeric id; returns null when no stored clan has that id.
     */
    public ClanInfo findById(int clanId) {
        ClanInfo result = null;

        for (ClanInfo info : data.values()) {
            if (info.getId() == clanId) {
                result = info;
                break;
            }
        }

        return result;
    }

    public boolean hasInvite(String userKey, String clanKey) {
        // A user with no entry in the map has no invites, so false is returned without a set
        // lookup.
        return invites.containsKey(userKey) ? invites.get(userKey).contains(clanKey) : false;
    }

    public void inviteUser(String userKey, String clanKey) {
        // Invites to a clan key not in the store are ignored, so nothing is recorded for them.
        ClanInfo ci = find(clanKey);
        if (ci != null) {
            if (!invites.containsKey(userKey)) {
                invites.put(userKey, new HashSet<String>());
            }
            invites.get(userKey).add(clanKey);
        }

    }

    /**
     * Empties the user's set but keeps its map entry; a user never invited is left as is.
     */
    public void clearInvites(String userKey) {
        Set<String> userInvites = invites.get(userKey);
        if (userInvites != null) {
            userInvites.clear();
        }
    }
}
