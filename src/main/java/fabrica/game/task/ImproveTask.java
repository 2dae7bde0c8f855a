package fabrica.game.task;

import fabrica.api.action.Reaction;
import fabrica.api.message.AnalyticsEvent;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.data.EntityData;
import fabrica.game.session.NotEnoughCreditsException;
import fabrica.game.world.Entity;
import fabrica.utils.Log;
import fabrica.utils.PriceUtils;

/**
 * Once in range, pays game credits to set a consumable's quality to 1 and record the actor as its
 * creator. The consumable is the target entity's state, or with a parent, an item in the actor's
 * own state.
 */
public class ImproveTask extends ActTaskAdapter {

	private Entity target;
	private EntityData consumable;

	public ImproveTask(Entity actor) {
		super(actor);
	}

	@Override
	protected boolean onStart() {

		// if there is no parent, the consumable is the target itself
		if (data.parentId == 0) {
			target = actor.world.getEntity(data.targetId);
			if (target == null) {
				return false;
			}
			consumable = target.state;
			// use as container
		} else {
			// Any non-zero parentId searches the actor, not the parent entity.
			target = actor;
			consumable = target.state.findItemById(data.targetId);
		}

		if (consumable == null) {
			return false;
		}
		// verify access to target
		if (actor.access(target) == false) {
			return false;
		}
		// verify if target is alive
		if (target.isDead()) {
			return false;
		}
		// all ok
		chase(target);
		return true;
	}

	@Override
	public boolean onUpdate(float dt, boolean inRange) {
		if (target != null && target.isActive() == false) {
			return false;
		}
		// if in range, improve the consumable for game credits
		if (inRange) {

			// animate the actor
			actor.react(Reaction.Use);

			// improvement price
			final long price = PriceUtils.getImprovePrice(consumable);

			// skip if can't afford
			if (price > 0 && actor.hasGameCredits(price)) {

				// pay
				try {
					// Spending can still throw after hasGameCredits. The catch refreshes the
					// container and ends the task.
					actor.session.getState().credits.spendGameCredits(price);
				} catch (NotEnoughCreditsException e) {
					Log.e(actor + " unable to improve " + consumable + " (not enough credits)", e);
					actor.updateContainer(true);
					// Inside this branch inRange is true, so this always returns false.
					return inRange == false;
				}
				consumable.quality = 1;
				// set the actor as creator
				consumable.creatorId = actor.state.id;
				if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration)
				{
					actor.session.send((byte) 42, new AnalyticsEvent("GP.Spend", "currencyType", CreditEnums.CurrencyType.GameCurrency, "amount", Long.valueOf(price), "action", "improveTask", "actor", actor.toString(), "consumable", consumable));
				}
				consumable.setCreationStateModified();

				if (Log.verbose)
					Log.v(actor + " improved " + consumable + " for $ " + price);
			}

			// Runs even when the price is 0 or not affordable.
			actor.updateContainer(true);
		}
		// The task ends on the first in-range update, whether or not it paid, and keeps chasing
		// otherwise.
		return inRange == false;
	}

	@Override
	public void onDispose() {
		target = null;
		consumable = null;
	}
}
