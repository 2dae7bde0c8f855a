/*
 * Routes a chat message to the sender's world, to nearby players, to clan members or to one named
 * player, or runs it as a slash command. Silenced non-staff users are dropped before anything else
 * happens. When chat monitoring is enabled, each delivered message or executed command is also
 * recorded with a channel tag.
 */
package fabrica.game.events;

import fabrica.api.message.Chat;
import fabrica.api.type.ChatChannel;
import fabrica.game.S;
import fabrica.game.clan.ClanSessionData;
import fabrica.game.session.Session;
import fabrica.network.Event;
import fabrica.social.constants.SocialEnums;

public class ChatEvent extends Event<Session, Chat> {
    public ChatEvent() {
        super((byte) 11);
    }

    @Override
    public void onTriggered(Session session, Chat data) {
        if (session.player != null) {
            // Activity is marked even when the silence check below then drops the message.
            session.player.tasks.setModified();
        }
        // Flag 2 silences the user unless they are staff
        if ((session.getState().flags & 2) == 2) {
            if (session.user.role != SocialEnums.UserRole.Admin && session.user.role != SocialEnums.UserRole.Moderator) {
                return;
            }
        }
        // The "/" test runs after trimming, so " /help" still counts as a command.
        data.message = data.message.trim();
        // If the commander returns false, the text falls through and is sent as ordinary chat.
        if (data.message.startsWith("/") && S.commander.execute(session, data.message)) {
            if (S.config.monitorChat) {
                S.monitoring.chatMonitor.add("Command", session.user.username + " " + data.message);
            }
        } else {
            // The sender is set from the session's username, overwriting whatever the client
            // supplied.
            data.sender = session.user.username;

            if (data.channel == ChatChannel.GLOBAL) {
                session.world.broadcast((byte) 11, data);
                if (S.config.monitorChat) {
                    S.monitoring.chatMonitor.add("[G] " + session.world.name, data.sender + ": " + data.message);
                }
            } else if (data.channel == ChatChannel.LOCAL) {
                // Only players within chatRange of the sender's player receive a local message.
                session.world.broadcastInRange((byte) 11, data, session.player, S.config.chatRange);
                if (S.config.monitorChat) {
                    S.monitoring.chatMonitor.add("[L] " + session.world.name, data.sender + ": " + data.message);
                }
            } else if (data.channel == ChatChannel.CLAN) {
                // A clan with no online session group gets nothing, and the sender is not told.
                ClanSessionData clanSessions = S.clanManager.findClanSessions(session.player.state.clanId);
                if (clanSessions != null) {
                    clanSessions.broadcastToAcceptedMembers((byte) 11, data);
                    if (S.config.monitorChat) {
                        S.monitoring.chatMonitor.add("[C] " + session.world.name, clanSessions.clanInfo.getTag() + " " + data.sender + ": " + data.message);
                    }
                }
            } else if (data.channel == ChatChannel.PM) {
                // Private messages only reach receivers found in the sender's world. An unknown,
                // inactive or user-less receiver drops the message without telling the sender.
                Session receiver = session.world.getSessionByUsername(data.receiver);
                if (receiver != null && receiver.isActive() && receiver.user != null) {
                    receiver.send((byte) 11, data);
                    if (S.config.monitorChat) {
                        S.monitoring.chatMonitor.add("[PM] " + session.world.name, data.sender + "->" + data.receiver + " : " + data.message);
                    }
                }
            }
        }
    }

    @Override
    protected Chat create() {
        return new Chat();
    }
}
