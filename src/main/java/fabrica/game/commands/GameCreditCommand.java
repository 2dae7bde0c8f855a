/*
 * Admin command that adds game credits to a user's player state, or removes them, by a whole
 * amount. Each operation notifies the target, flushes the wrapper and replies with the new
 * balance. It also sends an analytics event with code 42 when the server runs the game-server
 * configuration. After either branch, an admin event is posted if the sender's session exists.
 */
package fabrica.game.commands;

import fabrica.api.currency.GameCurrency;
import fabrica.api.message.AnalyticsEvent;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.session.PlayerState;
import fabrica.game.session.Session;
import fabrica.game.utils.SessionWrapper;
import fabrica.social.constants.SocialEnums;

public class GameCreditCommand extends Command {
	
	public GameCreditCommand() {
		super("credit", SocialEnums.UserRole.Admin);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		String username = getString(args, 1);
		String op = getString(args, 2);
		// The amount is parsed before the user lookup, so a non-numeric amount fails before any
		// state is touched.
		GameCurrency amount = new GameCurrency(getInt(args, 3));
		SessionWrapper sessionWrapper = SessionWrapper.findByUsername(username);
		PlayerState playerState = sessionWrapper.getPlayerState();
		// An op other than add or rm, matched case-insensitively, changes no credits, but the
		// admin event below is still posted with "credit " plus that op.
		if ("add".equalsIgnoreCase(op)) {
			playerState.credits.earnGameCredits(amount.getValue());
			sessionWrapper.notify("CreditAdd", amount.toString());
			sessionWrapper.flush();

			reply(session, "Added " + amount + " to " + username + ", now with " + sessionWrapper.getGameCredits());
			
            if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration && session != null) {
                session.send((byte) 42, new AnalyticsEvent("GP.Earn","currencyType", CreditEnums.CurrencyType.GameCurrency, "amount", amount.getValue(), "action", "gameCreditCommand"));
            }	
		} else if ("rm".equalsIgnoreCase(op)) {
			playerState.credits.spendGameCredits(amount.getValue());
			sessionWrapper.notify("CreditRemoved", amount.toString());
			sessionWrapper.flush();

			reply(session, "Removed " + amount + " from " + username + ", now with " + sessionWrapper.getGameCredits());
			
            if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration && session != null) {
                session.send((byte) 42, new AnalyticsEvent("GP.Spend","currencyType", CreditEnums.CurrencyType.GameCurrency, "amount", amount.getValue(), "action", "gameCreditCommand"));
            }	
		}

		if (session != null) {
			// The event value is the amount cast to int.
			S.eventTracker.postTrackAdminEvent(session.user.username + "|" + sessionWrapper.user.username, session.world.name, "credit " + op, "", (int)amount.getValue());	
		}
	}

	@Override
	public String getParamsHelp() {
		return "username [add|rm] amount";
	}
	
	@Override
	public String getUsageHelp() {
		return "Add or remove user's credits";
	}
}
