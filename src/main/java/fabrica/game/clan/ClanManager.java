/*
 * Server-side registry of clans, of the live sessions that belong to each, and of the leader polls
 * clans are running. reload fetches the clan list into id and tag maps, prunes dead sessions and
 * settles polls whose two-day window has passed; a lookup by id can trigger reload on a miss. The
 * vote and accept paths push an elected leader to the social clan API and drop the poll once that
 * succeeds.
 */
package fabrica.game.clan;

import fabrica.Api;
import fabrica.api.response.APIResponse;
import fabrica.game.session.Session;
import fabrica.social.api.ClanAPI;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.api.response.body.GetUserInfoResponseBody;
import fabrica.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClanManager {
    private long lastMembersModified;
    /**
     * Incremented on each successful reload as a change marker; as a byte it wraps from 127 to
     * -128.
     */
    public byte lastModifiedId;
    /**
     * Keyed by clan id. Entries are created lazily in register, and this class never removes them.
     */
    private final Map<Integer, ClanSessionData> clanSessions;

    private final Map<Integer, ClanInfo> clanById;
    private final Map<String, ClanInfo> clanByTag;
    private final Map<ClanInfo, ClanLeaderPoll> clansVotingForLeaders;

    public ClanManager() {
        clanSessions = Collections.synchronizedMap(new HashMap<Integer, ClanSessionData>());
        clanById = Collections.synchronizedMap(new HashMap<Integer, ClanInfo>());
        clanByTag = Collections.synchronizedMap(new HashMap<String, ClanInfo>());
        clansVotingForLeaders = Collections.synchronizedMap(new HashMap<ClanInfo, ClanLeaderPoll>());
        // Loads the clan list right away, so construction makes blocking API calls.
        reload();
    }

    public boolean hasPoll(ClanInfo myClan) {
        return clansVotingForLeaders.containsKey(myClan);
    }

    public ClanLeaderPoll voteOnLeader(GetUserInfoResponseBody userInfoResponseBody, String sessionKey, ClanInfo myClan, String leaderName) throws ClanLeaderPoll.VoteException {
        // The first vote for a clan creates its poll from the member list. If that fetch is not OK
        // there is no poll, and null is returned.
        ClanLeaderPoll poll = clansVotingForLeaders.get(myClan);
        if(poll == null) {
            APIResponse<List<ClanMemberInfo>> response = Api.social.clanAPI().listMembers(myClan.getClanKey(), sessionKey);
            if(response.getStatus() == APIResponse.Status.OK) {
                poll = new ClanLeaderPoll(myClan, response.getBody());

                clansVotingForLeaders.put(myClan, poll);
            }
        }

        if(poll != null) {
            poll.vote(userInfoResponseBody, leaderName);

            ClanMemberInfo leader = poll.getElected();
            // When the current leader was active, the result waits for acceptPoll; otherwise the
            // winner is applied here and the poll is closed.
            if(leader != null && !poll.isLeaderActive()) {
                APIResponse<GetUserInfoResponseBody> response = Api.social.userAPI().getUserInfoByUsername(leader.getUsername());
                if(response.getStatus() != APIResponse.Status.OK) {
                    // The vote is already counted and the poll stays registered, so acceptPoll can
                    // retry.
                    throw new ClanLeaderPoll.VoteException("Failed to retrieve leader data. Try accepting in a few minutes");
                }

                Api.social.clanAPI().setNewLeader(myClan.getClanKey(), response.getBody().getUserKey());

                clansVotingForLeaders.remove(myClan);
            }

            return poll;
        }

        return null;
    }

    /**
     * Synchronized on this; reload also locks this, and the lock is reentrant, so the call below
     * does not block.
     */
    public synchronized ClanInfo findById(Integer clanId, boolean reloadOnMiss) {
        ClanInfo clanInfo = clanById.get(clanId);
        if (clanInfo == null && reloadOnMiss) {
            Log.e("Warning: clan id not found: " + clanId + " reloading...");
            reload();
            clanInfo = clanById.get(clanId);
        }
        return clanInfo;
    }

    public void reload() {
        ClanAPI clanAPI = Api.social.clanAPI();

        APIResponse<List<ClanInfo>> response = clanAPI.list();
        if (response.getStatus() == APIResponse.Status.OK) {
            // Both maps are cleared and refilled under the same lock, so synchronized readers such
            // as findById and register see both maps rebuilt together.
            synchronized (this) {
                clanById.clear();
                clanByTag.clear();
                for (ClanInfo clanInfo : response.getBody()) {
                    clanById.put(clanInfo.getId(), clanInfo);
                    // Tags are stored lower-cased; findByTag and findByTagOrId lower-case their
                    // input to match.
                    clanByTag.put(clanInfo.getTag().toLowerCase(), clanInfo);
                }
            }

            Log.i("Clans loaded: " + clanById.size());

            ++lastModifiedId;
            for (ClanSessionData clanSession : clanSessions.values()) {
                clanSession.clearInactive();
            }
        } else {
            Log.e("Unable get clan list: " + response.getMessage());
        }

        ArrayList<ClanInfo> toRemove = new ArrayList<ClanInfo>();

        long now = System.currentTimeMillis();
        Map<ClanInfo, ClanLeaderPoll> polls;
        // Copied while holding the synchronized map's own monitor, which iterating such a map
        // requires; polls are then updated without blocking voters.
        synchronized (clansVotingForLeaders) {
            polls = new HashMap<ClanInfo, ClanLeaderPoll>(clansVotingForLeaders);
        }
        for(Map.Entry<ClanInfo, ClanLeaderPoll> pollEntry : polls.entrySet()) {
            // update returns null before two days have passed. After that it returns the elected
            // member, which stays null if nobody voted.
            ClanMemberInfo leader = pollEntry.getValue().update(now);
            if(leader != null) {
                APIResponse<GetUserInfoResponseBody> leaderResponse = Api.social.userAPI().getUserInfoByUsername(leader.getUsername());
                if(leaderResponse.getStatus() == APIResponse.Status.OK) {
                    Api.social.clanAPI().setNewLeader(pollEntry.getKey().getClanKey(), leaderResponse.getBody().getUserKey());
                    toRemove.add(pollEntry.getKey());
                } else {
                    // The poll stays registered, so the switch is tried again on the next reload.
                    Log.e("Failed to switch clan leaders for clan: " + pollEntry.getKey().getClanKey() + " new leader: " + leader.getUsername());
                }
            }
        }

        for(ClanInfo clanInfo : toRemove) {
            clansVotingForLeaders.remove(clanInfo);
        }
    }

    public synchronized void register(Integer clanId, Session session) {
        ClanSessionData clanSessionData = clanSessions.get(clanId);
        if (clanSessionData == null) {
            ClanInfo clanInfo = this.findById(clanId, true);
            if (clanInfo != null) {
                clanSessionData = new ClanSessionData(clanInfo);
                clanSessions.put(clanId, clanSessionData);
            }
        }
        if (clanSessionData != null) {
            // Sessions are added without a duplicate check. The clan must be known, after at most
            // one reload on a miss, or the session is not tracked.
            clanSessionData.sessions.add(session);
            lastMembersModified = System.currentTimeMillis();
        }
    }

    public synchronized void unregister(Integer clanId, Session session) {
        ClanSessionData clanSessionData = clanSessions.get(clanId);
        if (clanSessionData != null) {
            // Removes by identity rather than by equals.
            clanSessionData.sessions.removeValue(session, true);
            lastMembersModified = System.currentTimeMillis();
        }
    }

    public long getLastMembersModified() {
        return lastMembersModified;
    }

    public synchronized ClanSessionData findClanSessions(Integer clanId) {
        return clanSessions.get(clanId);
    }

    public ClanInfo findByTag(String tag) {
        return clanByTag.get(tag.toLowerCase());
    }

    public ClanInfo findByTagOrId(String tagOrId) {
        // Tries the tag first and then the numeric id: "42" is looked up as a tag and only then as
        // clan id 42. A non-numeric miss yields null.
        ClanInfo clanInfo = clanByTag.get(tagOrId.toLowerCase());
        if (clanInfo == null) {
            try {
                Integer clanId = Integer.parseInt(tagOrId);
                clanInfo = clanById.get(clanId);
            } catch (NumberFormatException ignored) {
            }
        }
        return clanInfo;
    }

    public void updateAllMembers(Integer clanId) {
        ClanSessionData clanSessions = findClanSessions(clanId);
        if (clanSessions != null) {
            for (Session s : clanSessions.sessions) {
                // Inactive sessions are skipped but left in place; clearInactive removes them
                // during reload.
                if (s.isActive()) {
                    s.sendClanList();
                    s.player.state.setCreationStateModified();
                }
            }
        }
    }

    public boolean abortPoll(ClanInfo myClan) {
        ClanLeaderPoll poll = clansVotingForLeaders.get(myClan);
        boolean aborted = false;
        if(poll != null) {
            // Returns true only when a poll was registered for the clan; its votes are discarded.
            clansVotingForLeaders.remove(myClan);
            aborted = true;
        }
        return aborted;
    }

    /**
     * Applies the elected leader and closes the poll. Returns null when there is no poll
     * or no leader yet.
     */
    public ClanMemberInfo acceptPoll(ClanInfo myClan) throws ClanLeaderPoll.VoteException {
        ClanLeaderPoll poll = clansVotingForLeaders.get(myClan);
        if(poll != null) {
            ClanMemberInfo leader = poll.getElected();
            if(leader != null) {
                APIResponse<GetUserInfoResponseBody> response = Api.social.userAPI().getUserInfoByUsername(leader.getUsername());
                // On a failed lookup the poll is kept, so acceptance can be retried.
                if(response.getStatus() != APIResponse.Status.OK) {
                    throw new ClanLeaderPoll.VoteException("Failed to retrieve leader data. Try accepting in a few minutes");
                }

                Api.social.clanAPI().setNewLeader(myClan.getClanKey(), response.getBody().getUserKey());
                clansVotingForLeaders.remove(myClan);
                return leader;
            }
        }
        return null;
    }
}
