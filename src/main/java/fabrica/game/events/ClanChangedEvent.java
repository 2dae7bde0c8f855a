/*
 * Reacts to clan changes reported for a session and keeps the in-game clan state and clan
 * notifications in step. Each change type updates the affected player's clanId and rank, and in
 * some cases the user's clan role, then marks the creation state modified and adjusts clan session
 * registration through the clan manager. Notifications go out as event 27 to the clan's online
 * sessions, either to everyone or only to members ranked CoLeader or higher. Role changes take the
 * new clan and role from the social API, not from the request.
 */
package fabrica.game.events;

import fabrica.Api;
import fabrica.api.message.ClanChange;
import fabrica.api.message.Notification;
import fabrica.api.response.APIResponse;
import fabrica.game.S;
import fabrica.game.clan.ClanSessionData;
import fabrica.game.session.Session;
import fabrica.network.Event;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

public class ClanChangedEvent extends Event<Session, ClanChange> {
    public ClanChangedEvent() {
        super((byte) 33);
    }

    @Override
    public void onTriggered(Session session, ClanChange data) {
        if (Log.verbose) {
            Log.v("ClanChanged event: " + (int) data.type + " " + data.clanId + " " + data.key + " " + data.argument);
        }

        if (data.type == ClanChange.ClanInfo) {
            // A clan with no online session group gets no broadcast.
            ClanSessionData clanSessions = S.clanManager.findClanSessions(data.clanId);
            if (clanSessions != null) {
                Notification notification = new Notification("ClanInfoUpdated", data.argument);
                clanSessions.broadcast((byte) 27, notification);
            }
        } else if (data.type == ClanChange.MemberRequest) {
            // The requester is marked as a pending member locally. The notification below goes
            // only to members whose rank id is at least CoLeader's.
            session.player.state.clanId = data.clanId;
            session.player.state.rank = (byte) SocialEnums.ClanMemberRole.PendingMember.getId();
            session.user.clanMemberRole = SocialEnums.ClanMemberRole.PendingMember;
            session.player.state.setCreationStateModified();

            ClanSessionData clanSessions = S.clanManager.findClanSessions(data.clanId);
            if (clanSessions != null) {
                Notification notification = new Notification("ClanMemberRequest", data.argument);
                for (Session clanSession : clanSessions.sessions) {
                    if (clanSession.player.state.rank >= SocialEnums.ClanMemberRole.CoLeader.getId()) {
                        clanSession.send((byte) 27, notification);
                    }
                }
                // Registration happens only when the clan already has online sessions; otherwise
                // the requester stays unregistered.
                S.clanManager.register(data.clanId, session);
            }
        } else if (data.type == ClanChange.MemberLeft) {
            session.player.state.clanId = 0;
            session.player.state.rank = (byte) SocialEnums.ClanMemberRole.None.getId();
            session.player.state.setCreationStateModified();
            ClanSessionData clanSessions = S.clanManager.findClanSessions(data.clanId);
            if (clanSessions != null) {
                Notification notification = new Notification("ClanMemberLeft", data.argument);
                clanSessions.broadcast((byte) 27, notification);
            }
            // Unregistering runs even when no clan sessions were found.
            S.clanManager.unregister(data.clanId, session);
        } else if (data.type == ClanChange.MemberRemoved) {
            // Only a session in the same clan with rank at least CoLeader may remove a member; any
            // other sender is ignored.
            if (session.player.state.clanId != data.clanId || session.player.state.rank < SocialEnums.ClanMemberRole.CoLeader.getId()) {
                return;
            }
            ClanSessionData clanSessions = S.clanManager.findClanSessions(data.clanId);
            if (clanSessions != null) {
                Notification notification = new Notification("ClanMemberRemoved", data.argument);
                Session removedSession = null;
                for (Session clanSession : clanSessions.sessions) {
                    // Every online member, including the removed one, receives the notification.
                    // The loop keeps the last session whose public key matches.
                    if (data.key.equals(clanSession.user.publicUserKey)) {
                        removedSession = clanSession;
                    }
                    clanSession.send((byte) 27, notification);
                }
                // A removed member who is not online is left untouched here.
                if (removedSession != null) {
                    removedSession.player.state.clanId = 0;
                    removedSession.player.state.rank = (byte) SocialEnums.ClanMemberRole.None.getId();
                    removedSession.player.state.setCreationStateModified();
                    S.clanManager.unregister(data.clanId, removedSession);
                }
            }
        } else if (data.type == ClanChange.MemberRole) {
            ClanSessionData clanSessions = S.clanManager.findClanSessions(data.clanId);
            if (clanSessions != null) {
                Session updatedClanSession = null;
                for (Session clanSession : clanSessions.sessions) {
                    if (data.key.equals(clanSession.user.publicUserKey)) {
                        updatedClanSession = clanSession;
                        // The loop stops at the first session with a matching public key.
                        break;
                    }
                }
                if (updatedClanSession != null) {
                    // The API is queried with the updated member's own session key, so the clan
                    // and role it returns belong to that member.
                    APIResponse<ClanWithMemberInfo> response = Api.social.clanAPI().getClanWithMemberInfo(updatedClanSession.getState().sessionKey);
                    if (response.getStatus() == APIResponse.Status.OK) {
                        ClanWithMemberInfo memberInfo = response.getBody();
                        // State is written only if the session is still active. A failed API call
                        // leaves the state unchanged, but the broadcast below still goes out.
                        if (updatedClanSession.isActive()) {
                            updatedClanSession.player.state.clanId = memberInfo.getClanInfo().getId();
                            updatedClanSession.player.state.rank = (byte) memberInfo.getClanMemberRole().getId();
                            updatedClanSession.user.clanMemberRole = memberInfo.getClanMemberRole();
                            updatedClanSession.player.state.setCreationStateModified();
                        }
                    }
                }

                Notification notification = new Notification("ClanMemberRoleUpdate", data.argument);
                clanSessions.broadcast((byte) 27, notification);
            }
        }
    }

    @Override
    protected ClanChange create() {
        return new ClanChange();
    }
}
