/*
 * Resets the player's class after onStart charges 5 premium credits, and onStart fails with a
 * denial when the credits fall short. onUpdate then resets the class and saves the session,
 * ignoring save errors.
 */
package fabrica.game.task;

import fabrica.api.action.Denial;
import fabrica.game.session.NotEnoughCreditsException;
import fabrica.game.world.Entity;

import java.io.IOException;

public class ResetSkillPointsTask extends ActTaskAdapter {

	public ResetSkillPointsTask (Entity actor) {
		super(actor);
	}

	@Override
	protected boolean onStart () {
		boolean ok;

		try {
			actor.session.getState().credits.spendPremiumCredits(5L);
			ok = true;
		} catch (NotEnoughCreditsException e) {
			actor.deny(Denial.NotEnoughPremiumCredits);
			ok = false;
		}

		return ok;
	}

	@Override
	protected boolean onUpdate (float dt, boolean inRange) {
		actor.session.getState().playerClass.reset();

		try {
			actor.session.saveSession(true);
		} catch (IOException e) {}

		return true;
	}

	@Override
	protected void onDispose () {
		// noop
	}
}
