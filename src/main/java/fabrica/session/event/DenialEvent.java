/*
 * Turns a server Denial into player feedback. It maps the reason to a translation key, posts that
 * key as an error-channel chat line on the console and plays the deny sound. Some reasons also act
 * on the HUD or context first. The antidote interval reason only updates the HUD and returns with
 * no message or sound.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.action.Denial;
import fabrica.api.message.Chat;
import fabrica.api.type.ChatChannel;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class DenialEvent extends Event<ClientSession, Denial> {

	public DenialEvent() {
		super((byte) 39);
	}

	@Override
	public void onTriggered(ClientSession session, Denial denial) {
		String message;
		
		// Reasons are compared one by one, and any reason not matched falls through to the generic
		// Denied.Action key.
		if (denial.reason == Denial.FixedArea) {
			message = "Denied.FixedArea";
		} else if (denial.reason == Denial.BackpackEquipped) {
			message = "Denied.BackpackEquipped";
		} else if (denial.reason == Denial.BrokenItem) {
			message = "Denied.BrokenItem";
		} else if (denial.reason == Denial.NotEnoughAmmo) {
			message = "Denied.NotEnoughAmmo";
			short ammoDnaId = denial.dnaId;
			// The purchase suggestion is skipped when dnaId is 0.
			if (ammoDnaId != 0)
				C.gameHud.getPurchaseSuggestionHud().suggest(ammoDnaId);
		} else if (denial.reason == Denial.NotEnoughCredits) {
			message = "Denied.NotEnoughCredits";
		} else if (denial.reason == Denial.NotEnoughPremiumCredits) {
			message = "Denied.NotEnoughPremiumCredits";
		} else if (denial.reason == Denial.Overweight) {
			message = "Denied.Overweight";
		} else if (denial.reason == Denial.SkillAtMaxLevel) {
			message = "Denied.SkillAtMaxLevel";
		} else if (denial.reason == Denial.SafeArea) {
			message = "Denied.SafeArea";
		} else if (denial.reason == Denial.ClanRequired) {
			message = "Denied.ClanRequired";
		} else if (denial.reason == Denial.LevelRequired) {
			message = "Denied.LevelRequired";
		} else if (denial.reason == Denial.CantReach) {
			message = "Denied.CantReach";
			// An unreachable target calls closeAllDialogs and also cancels the last drag.
			C.gameHud.closeAllDialogs();
			C.context.onCancelLastDrag();
		} else if (denial.reason == Denial.CantDrag) {
			message = "Denied.CantDrag";
			C.context.onCancelLastDrag();
		} else if (denial.reason == Denial.UnableToTrigger) {
			message = "Denied.UnableToTrigger";
		} else if (denial.reason == Denial.ExceedMaxWaveCount) {
			message = "Denied.ExceedMaxWaveCount";
		} else if (denial.reason == Denial.MustIntersectActiveArea) {
			message = "Denied.MustIntersectActiveArea";
		} else if (denial.reason == Denial.AntidoteInterval) {
			C.gameHud.updateAntidotePurchaseInterval(denial.dnaId);
			return;
		} else if (denial.reason == Denial.GuestUser) {
			message = "Denied.GuestUser";
			// Guest users also trigger onToggleCharacter on the HUD.
			C.gameHud.onToggleCharacter();
		} else {
			message = "Denied.Action";
		}
		
		// The console line carries the key, not translated text, and is built with id 0L and a
		// null final argument.
		C.console.add(new Chat(0L, ChatChannel.ERROR, message, null));
		
		C.audio.deny();
	}

	@Override
	protected Denial create() {
		return new Denial();
	}
}
