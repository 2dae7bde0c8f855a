/*
 * Converts a server Failure notice into a connection status and a translated error message. It
 * clears any travel in progress, reports the status and message to the session manager, and sends
 * an A.Failure analytics event with the code and raw message. Unknown codes keep the Error status
 * and show the server's message text unchanged.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.Failure;
import fabrica.i18n.Translate;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.session.ConnectionStatus;
import fabrica.utils.Log;

/**
 * Receives Failure notices from the server.
 */
public class FailureEvent extends Event<ClientSession, Failure> {
	
	public FailureEvent() {
		super((byte) 0);
	}

	@Override
	public void onTriggered(ClientSession session, Failure data) {
		
		if (Log.verbose)
			Log.v("FailureEvent " + data.code + " " + data.message);
		
		String errorMessage;
		// Error is the default status, and each known code below overrides it. RECONNECT_TOO_FAST
		// reuses AlreadySignedIn but with its own wait message.
		ConnectionStatus newStatus = ConnectionStatus.Error;
		
		if (data.code == Failure.INVALID_USER) {
			newStatus = ConnectionStatus.Unauthorized;
			errorMessage = Translate.translate("ConnectionStatus.Unauthorized");
		} else if (data.code == Failure.ALREADY_SIGNED_IN) {
			newStatus = ConnectionStatus.AlreadySignedIn;
			errorMessage = Translate.translate("ConnectionStatus.AlreadySignedIn");
		} else if (data.code == Failure.RECONNECT_TOO_FAST) {
			newStatus = ConnectionStatus.AlreadySignedIn;
			errorMessage = Translate.translate("ConnectionStatus.WaitReconnect");
		} else if (data.code == Failure.WRONG_VERSION) {
			newStatus = ConnectionStatus.WrongVersion;
			errorMessage = Translate.translate("ConnectionStatus.WrongVersion");
		} else if (data.code == Failure.UPDATING_SERVER) {
			newStatus = ConnectionStatus.UpdatingServer;
			errorMessage = Translate.translate("ConnectionStatus.UpdatingServer");
		} else if (data.code == Failure.SERVER_FULL) {
			// A full server keeps the generic Error status but gets its own message.
			newStatus = ConnectionStatus.Error;
			errorMessage = Translate.translate("Hud.ServerFull");
			if (Log.verbose) {
				Log.v("Server is full");
			}
		} else if (data.code == Failure.CREDIT_QUERY_FAILED) {
			newStatus = ConnectionStatus.Error;
			errorMessage = Translate.translate("ConnectionStatus.ErrorConnectingCreditServer");
		} else if (data.code == Failure.BANNED) {
			newStatus = ConnectionStatus.Banned;
			try {
				// For bans, the message is either perm or a count of minutes left, shown in the
				// largest whole unit. For example, 45 gives 45 minutes, 150 gives 2 hours and 3000
				// gives 2 days.
				if ("perm".equals(data.message)) {
					errorMessage = Translate.translate("Hud.Banned");
				} else {
					// Non-numeric text makes parseInt throw, and the catch turns that into the
					// generic Hud.Banned message.
					int minutes = Integer.parseInt(data.message);
					if (minutes < 60)
						errorMessage = Translate.translateFormat("Hud.BanMinutesLeft", minutes);
					else if (minutes < 60*24)
						errorMessage = Translate.translateFormat("Hud.BanHoursLeft", minutes/60);
					else
						errorMessage = Translate.translateFormat("Hud.BanDaysLeft", minutes/60/24);
				}
			} catch (Throwable t) {
				// unreadable ban duration: show a generic ban message
				errorMessage = Translate.translate("Hud.Banned");
			}
		} else {
			newStatus = ConnectionStatus.Error;
			errorMessage = data.message;
		}
		
		
		// Notify session and UI of error. A travel the server refused has ended, so the
		// disconnection that follows shows no traveling screen and the next sign-in keeps the
		// connected channel.
		C.traveling = null;
		C.travelingToChannel = null;
		C.sessionManager.notifyConnectionError(newStatus, errorMessage);

		//analytics
		AnalyticsManager.event("A.Failure", 200, 
				"code", data.code,
				"msg", data.message);
	}

	@Override
	protected Failure create() {
		return new Failure();
	}
}
