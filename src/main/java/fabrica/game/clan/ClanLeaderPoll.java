/*
 * Runs a vote among clan members active in the last five days to pick a new leader. Each voter may
 * vote once, for an active member named by username. Once the vote total reaches half the active
 * members rounded up, the member with the most votes is elected and further votes are refused.
 * After two days, update elects from whatever votes exist by then.
 */
package fabrica.game.clan;

import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.api.response.body.GetUserInfoResponseBody;
import fabrica.social.constants.SocialEnums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClanLeaderPoll {
    /**
     * 5 × 86,400,000 = 432,000,000 ms; the product is computed in int arithmetic and still fits.
     */
    public final long FIVE_DAYS_IN_MSECS = 1000 * 60 * 60 * 24 * 5;
    public final long TWO_DAYS_IN_MSECS = 1000 * 60 * 60 * 24 * 2;
    private HashMap<ClanMemberInfo, Integer> votes;
    final ArrayList<ClanMemberInfo> members;
    final Set<String> voters;
    final long startTime;
    int totalVotes;
    private ClanMemberInfo elected;
    /**
     * Set when a member with the Leader role is among the active members.
     */
    boolean leaderActive;

    public boolean isLeaderActive() {
        return leaderActive;
    }

    public static class VoteException extends Exception {
        public VoteException(String text) {
            super(text);
        }
    }

    public ClanLeaderPoll(ClanInfo clanInfo, List<ClanMemberInfo> members) {
        startTime = System.currentTimeMillis();
        totalVotes = 0;
        elected = null;

        votes = new HashMap<ClanMemberInfo, Integer>();
        this.members = new ArrayList<ClanMemberInfo>();
        voters = new HashSet<String>();

        for(ClanMemberInfo cmi : members) {
            // Members with no last access time are left out, as are those whose last access was
            // five days or more ago.
            if(cmi.getLastAccessTime() != null && System.currentTimeMillis() - cmi.getLastAccessTime() < FIVE_DAYS_IN_MSECS) {
                this.members.add(cmi);

                if(cmi.getClanMemberRole() == SocialEnums.ClanMemberRole.Leader) {
                    leaderActive = true;
                }
            }
        }
    }

    public void vote(GetUserInfoResponseBody who, String whomUsername) throws VoteException {
        if(voters.contains(who.getUserKey())) {
            throw new VoteException("Already voted!");
        }

        ClanMemberInfo whom = null;
        for(ClanMemberInfo cmi : members) {
            if(cmi.getUsername().equals(whomUsername)) {
                whom = cmi;
                break;
            }
        }

        if(whom == null) {
            String text = "Member " + whomUsername + " was not found or was not active in the past five days. Available options:\n";
            for(ClanMemberInfo cmi : members) {
                text += cmi.getUsername() + "\n";
            }

            throw new VoteException(text);
        }

        // The already-elected check comes after the name lookup, so an unknown name still reports
        // the member list.
        if(elected != null) {
            throw new VoteException("The clan leader was already elected");
        }

        if(!votes.containsKey(whom)) {
            votes.put(whom, 0);
        }
        votes.put(whom, votes.get(whom) + 1);
        voters.add(who.getUserKey());
        totalVotes++;

        // Example: 5 active members gives ceil(2.5) = 3, so the third vote triggers the election.
        if(totalVotes >= (int) Math.ceil(members.size() / 2.0f)) {
            electLeader();
        }
    }

    /**
     * Keeps the entry with the most votes. Because the test is >=, a tie goes to whichever tied
     * member the HashMap iterates last. With no votes, elected is left as it was.
     */
    private void electLeader() {
        Collections.shuffle(members);

        int highestVotes = 0;

        for (Map.Entry<ClanMemberInfo, Integer> cmi : votes.entrySet()) {
            if (cmi.getValue() >= highestVotes) {
                elected = cmi.getKey();
                highestVotes = cmi.getValue();
            }
        }
    }

    public ClanMemberInfo update(long currentTimeMillis) {
        if(currentTimeMillis - startTime > TWO_DAYS_IN_MSECS) {
            electLeader();
            return elected;
        }
        return null;
    }

    public ClanMemberInfo getElected() {
        return elected;
    }

    public int minimumVotesForChange() {
        return (int)Math.ceil(members.size() / 2.0f);
    }

    public int getTotalVotes() {
        return totalVotes;
    }
}
