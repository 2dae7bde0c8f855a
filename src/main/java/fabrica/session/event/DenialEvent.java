package fabrica.session.event;

import fabrica.C;
import fabrica.api.action.Denial;
import fabrica.api.message.Chat;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class DenialEvent extends Event<ClientSession, Denial> {

	public DenialEvent() {
		super((byte) 39);
	}

	@Override
	public void onTriggered(ClientSession session, Denial denial) {
		String message;
		
		// Maps the reason code to a console message key; unlisted codes fall back to
		// Denied.Action.
		if (denial.reason == 1) {
			message = "Denied.FixedArea";
		} else if (denial.reason == 7) {
			message = "Denied.BackpackEquipped";
		} else if (denial.reason == 5) {
			message = "Denied.BrokenItem";
		} else if (denial.reason == 4) {
			message = "Denied.NotEnoughAmmo";
			short ammoDnaId = denial.dnaId;
			// A purchase suggestion is shown only for a nonzero ammo dna id.
			if (ammoDnaId != 0)
				C.gameHud.getPurchaseSuggestionHud().suggest(ammoDnaId);
		} else if (denial.reason == 3) {
			message = "Denied.NotEnoughCredits";
		} else if (denial.reason == 10) {
			message = "Denied.NotEnoughPremiumCredits";
		} else if (denial.reason == 6) {
			message = "Denied.Overweight";
		} else if (denial.reason == 2) {
			message = "Denied.SkillAtMaxLevel";
		} else if (denial.reason == 8) {
			message = "Denied.SafeArea";
		} else if (denial.reason == 9) {
			message = "Denied.ClanRequired";
		} else if (denial.reason == 12) {
			message = "Denied.LevelRequired";
		} else if (denial.reason == 13) {
			message = "Denied.CantReach";
			// Can't-reach also closes all dialogs and undoes the last drag, while can't-drag only
			// undoes the drag.
			C.gameHud.closeAllDialogs();
			C.context.onCancelLastDrag();
		} else if (denial.reason == 11) {
			message = "Denied.CantDrag";
			C.context.onCancelLastDrag();
		} else if (denial.reason == 14) {
			message = "Denied.UnableToTrigger";
		} else if (denial.reason == 15) {
			message = "Denied.ExceedMaxWaveCount";
		} else if (denial.reason == 17) {
			message = "Denied.MustIntersectActiveArea";
		} else if (denial.reason == 16) {
			// Reason 16 only updates the antidote purchase interval and returns before any console
			// message or deny sound.
			C.gameHud.updateAntidotePurchaseInterval(denial.dnaId);
			return;
		} else if (denial.reason == 19) {
			message = "Denied.GuestUser";
			C.gameHud.onToggleCharacter();
		} else {
			message = "Denied.Action";
		}
		
		// Every other reason adds its message key to the console on channel 4, then plays the deny
		// sound.
		C.console.add(new Chat(0L, (byte) 4, message, null));
		
		C.audio.deny();
	}

	@Override
	protected Denial create() {
		return new Denial();
	}
}
