/*
 * Queues each server notification for display. For clan-related types, it also reloads the current
 * clan with the cached session key and refreshes the player's label.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.message.Notification;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class NotificationEvent extends Event<ClientSession, Notification> {

	public NotificationEvent() {
		super((byte) 27);
	}

	@Override
	protected Notification create() {
		return new Notification();
	}

	@Override
	public void onTriggered(ClientSession session, Notification notification) {
		C.notificationManager.enqueNotification(notification);
		// Request clan info if the clan info updated on server.
		if ("ClanInfoUpdated".equals(notification.type)
				|| "ClanStateUp".equals(notification.type)
				|| "ClanStateDown".equals(notification.type)
				|| "ClanMemberRequest".equals(notification.type)
				|| "ClanMemberLeft".equals(notification.type)
				|| "ClanMemberRemoved".equals(notification.type)
				|| "ClanMemberRoleUpdate".equals(notification.type)) {
			C.clans.loadCurrentClan(C.sessionManager.getCachedSessionKey());
			// If getCurrentClan returns null after the reload, the player's clan, clanId and rank
			// are reset before the label is refreshed.
			if (C.clans.getCurrentClan() == null) {
				C.context.player.clan = null;
				C.context.player.state.clanId = 0;
				C.context.player.state.rank = 0;
			}
			C.context.player.refreshLabel();
		}
	}

}
