/*
 * Creates a clan for the requesting player at a fixed cost of 5000 game credits and reports the
 * outcome to the client as event 44. The balance is checked first, the clan is created through the
 * social API, and credits are spent only after the API reports success. On success the player's
 * clan, rank and role are set, and the clan manager is reloaded before the player is registered
 * with the new clan. Each path sends exactly one ClanCreateResponse.
 */
package fabrica.game.events;

import fabrica.Api;
import fabrica.api.action.Denial;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.message.ClanCreate;
import fabrica.api.message.ClanCreateResponse;
import fabrica.api.response.APIResponse;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.session.NotEnoughCreditsException;
import fabrica.game.session.Session;
import fabrica.network.Event;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.constants.SocialAPIErrorCode;
import fabrica.utils.Log;

public class ClanCreateEvent extends Event<Session, ClanCreate> {
    public ClanCreateEvent() {
        super((byte) 44);
    }

    @Override
    public void onTriggered(Session session, ClanCreate data) {
        if (Log.verbose) {
            Log.v("ClanCreate event: " + data.tag);
        }

        long price = 5000;
        ClanCreateResponse clanCreateResponse = null;

        // hasGameCredits is only a pre-check; the actual spend can still throw later.
        if (session.player.hasGameCredits(price)) {
            APIResponse<ClanWithMemberInfo> response = Api.social.clanAPI().create(data.tag, data.description, data.foregroundSymbol, data.backgroundSymbol, data.foregroundColor, data.backgroundColor, session.getState().sessionKey);
            if (response.getStatus() == APIResponse.Status.OK) {
                // A failed spend has already sent its own failure response.
                if (!spendGameCredits(session, price)) return;
                ClanWithMemberInfo newClanInfo = response.getBody();
                session.player.state.clanId = newClanInfo.getClanInfo().getId();
                session.player.state.rank = (byte) newClanInfo.getClanMemberRole().getId();
                session.user.clanMemberRole = newClanInfo.getClanMemberRole();
                session.player.state.setCreationStateModified();
                S.clanManager.reload();
                S.clanManager.register(session.player.state.clanId, session);
                clanCreateResponse = new ClanCreateResponse(true, 0, "");
            } else {
                // The social API's own error code and message are passed through to the client.
                clanCreateResponse = new ClanCreateResponse(false, response.getErrorCode(), response.getMessage());
            }
        } else {
            // Without enough credits the social API is never called. The client gets a
            // NotEnoughCredits denial and a failed response.
            long errorCode = SocialAPIErrorCode.NOT_ENOUGH_CREDITS;
            String errorMessage = "Not enough credits";
            Log.e(session.player + " cannot create clan - not enough credits: " + price);
            session.player.deny(Denial.NotEnoughCredits);
            clanCreateResponse = new ClanCreateResponse(false, errorCode, errorMessage);
        }
        session.send((byte) 44, clanCreateResponse);
    }

    /**
     * Returns true after spending and, under the game server configuration, sending a spend
     * analytics event. On NotEnoughCreditsException it denies, sends its own failed event 44
     * response and logs, so the caller must return without sending another response.
     */
    private boolean spendGameCredits(Session session, long price) {
        try {
            session.getState().credits.spendGameCredits(price);
            if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {
                session.send((byte) 42, new AnalyticsEvent("GP.Spend",
                        "currencyType", CreditEnums.CurrencyType.GameCurrency, "amount", price, "action", "createClan"));
            }
            return true;
        } catch (NotEnoughCreditsException e) {
            session.player.deny(Denial.NotEnoughCredits);
            ClanCreateResponse clanCreateResponse = new ClanCreateResponse(false, SocialAPIErrorCode.NOT_ENOUGH_CREDITS, "Not enough credits");
            session.send((byte) 44, clanCreateResponse);
            Log.e(session.player + " unable to create clan (not enough credits)", e);
            return false;
        }
    }

    @Override
    protected ClanCreate create() {
        return new ClanCreate();
    }
}
