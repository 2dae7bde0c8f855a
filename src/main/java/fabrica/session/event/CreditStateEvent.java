/*
 * Updates the game and premium credit values from the server. When gameCredits.set returns true
 * and the game and player exist, it shows the difference as a GameCredit effect label on the
 * player.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.session.CreditState;
import fabrica.game.hud.control.DamageEffectLabel;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class CreditStateEvent extends Event<ClientSession, CreditState> {

	public CreditStateEvent() {
		super((byte) 41);
	}

	@Override
	protected CreditState create() {
		return new CreditState();
	}

	@Override
	public void onTriggered(ClientSession session, CreditState data) {
		// The old value is read before set so the delta can be computed. For example, 150 held and
		// 200 received shows a delta of 50.
		long previouGameCredits = C.gameCredits.getValue();
		if (C.gameCredits.set(data.gameCredit)) {
			if (C.game != null
				&& C.context != null
				&& C.context.player != null) {
				long delta = data.gameCredit - previouGameCredits;
				C.game.playerGameCreditEffectLabel.execute(C.context.player, (int)delta, DamageEffectLabel.DamageType.GameCredit);
			}
		}
		C.premiumCredits.set(data.premiumCredit);
	}
}
