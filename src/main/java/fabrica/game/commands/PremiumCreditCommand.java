/*
 * Adds premium credits to a named user's player state when the operation is "add" in any letter
 * case. On a game-server configuration it also sends the caller an analytics event for the
 * earning, and whenever a caller session exists it records an admin event with the operation and
 * amount. Arguments are "username op amount".
 */
package fabrica.game.commands;

import fabrica.api.currency.PremiumCurrency;
import fabrica.api.message.AnalyticsEvent;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.session.PlayerState;
import fabrica.game.session.Session;
import fabrica.game.utils.SessionWrapper;
import fabrica.social.constants.SocialEnums;

public class PremiumCreditCommand extends Command
{
    public PremiumCreditCommand()
    {
        super ("pcredit", SocialEnums.UserRole.Admin);
    }

    /**
     * Adds premium credits to the user
     *
     * @param session Session who requested the action
     * @param args Command line
     * @throws Exception bad parameters, notify player
     */
    @Override
    public void execute(Session session, String... args) throws Exception
    {
        String username = getString(args, 1);
        String op = getString(args, 2);
        PremiumCurrency amount = new PremiumCurrency(getInt(args, 3));

        SessionWrapper sessionWrapper = SessionWrapper.findByUsername(username);
        PlayerState playerState = sessionWrapper.getPlayerState();
        // Any other operation changes no credits, yet the admin event below is still recorded with
        // that operation name.
        if ("add".equalsIgnoreCase(op))
        {
            playerState.credits.earnPremiumCredits(amount.getValue());
            sessionWrapper.flush();

            reply(session, "Added " + amount + " to " + username + ", now with " + sessionWrapper.getPremiumCredits());

            if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration && session != null)
            {
                session.send((byte) 42, new AnalyticsEvent("GP.Earn", "currencyType", CreditEnums.CurrencyType.PremiumCurrency, "amount", Long.valueOf(amount.getValue()), "action", "premiumCreditCommand"));
            }
        }

        if (session != null)
        {
            // Example: "/pcredit bob add 50" records action "pcredit add" with amount 50 under the
            // key "caller|bob".
            S.eventTracker.postTrackAdminEvent(session.user.username + "|" + sessionWrapper.user.username, session.world.name, "pcredit " + op, "", (int)amount.getValue());
        }
    }

    @Override
    public String getParamsHelp()
    {
        return "username [add] amount";
    }

    @Override
    public String getUsageHelp()
    {
        return "Add user's credits";
    }
}
