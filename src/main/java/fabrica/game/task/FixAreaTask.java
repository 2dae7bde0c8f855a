/*
 * Restores the area around a control point in exchange for one premium credit. onPrepare requires
 * the target to exist and to be a control point. onStart charges the credit, and denies and fails
 * when the balance is too low. The first onUpdate repairs the nearby entities and returns false
 * whatever inRange is, so the work runs only once.
 */
package fabrica.game.task;

import fabrica.api.action.Act;
import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.type.Group;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.session.NotEnoughCreditsException;
import fabrica.game.world.Entity;
import fabrica.utils.Log;

import java.util.List;

public class FixAreaTask extends ActTaskAdapter {

	Entity target;

	public FixAreaTask(Entity actor) {
		super(actor);
	}

	@Override
	protected boolean onPrepare(Act data) {
		boolean result = super.onPrepare(data);
		if (result) {
			target = actor.world.getEntity(data.targetId);
			if (target == null || actor.world.isControlPoint(target.dna) == false) {
				result = false;
			}
		}
		return result;
	}

	@Override
	protected boolean onStart() {
		boolean result = true;

		// try to consume the credit
		try {
			actor.session.getState().credits.spendPremiumCredits(1L);
			Log.report("actor " + actor + " "+actor.session+" fixed the control point "+target+" area for 1 premium credit.");
			// The analytics event goes out only under the game server configuration. The credit is
			// spent either way.
			if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration)
			{
				actor.session.send((byte) 42, new AnalyticsEvent("GP.Spend", "currencyType", CreditEnums.CurrencyType.PremiumCurrency, "amount", Integer.valueOf(1), "action", "fixArea", "actor", actor.toString(), "target", Long.valueOf(target.id)));
			}

		} catch (NotEnoughCreditsException e) {
			if (Log.verbose)
				Log.v(actor + " cannot fix area - not enough premium credits.");
			actor.deny(Denial.NotEnoughPremiumCredits);
			result = false;
		}
		return result;
	}

	@Override
	protected boolean onUpdate(float dt, boolean inRange) {
		List<Entity> entities = actor.world.getEntitiesAround(target);
		for (Entity entity : entities) {
			// don't fix other player
			if (entity.session != null) {
				// Any entity with a session is left untouched.
				continue;
			}
			// can only fix unowned entities or those of the actor's clan
			if (entity.state.clanId <= 0 || entity.state.clanId == actor.state.clanId) {
				// Unowned entities (clanId 0 or below) and those of the actor's clan get their
				// health reset to the dna value.
				entity.state.health = entity.dna.health;
				// Energy is restored too, except for entities whose guard group matches Shelter.
				// Their energy is left as it is.
				if (Group.match(entity.dna.guard, Group.Shelter) == false) {
					entity.state.energy = entity.dna.energy;
				}
				entity.state.setLifeStateModified();
			}
		}
		// animate the fix
		actor.react(Reaction.LevelUp);
		// end task
		return false;
	}

	@Override
	protected void onDispose() {
	}
}
