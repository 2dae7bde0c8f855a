/*
 * Sells items from the actor's inventory to a buyer entity for game credits. onPrepare copies the
 * request into a private Sell, onStart looks up the buyer and chases it, and onUpdate keeps
 * chasing until in range, then sells and saves the session once. Each sold item adds its sell
 * price to the session's credits and is removed from the actor.
 */
package fabrica.game.task;

import fabrica.api.action.Reaction;
import fabrica.api.action.Sell;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.utils.Log;
import fabrica.utils.PriceUtils;

import java.io.IOException;

public class SellTask extends ActionTask<Sell> {
	private Entity target;
	private Dna consumableDna;

	private final Sell sell = new Sell();

	public SellTask (Entity actor) {
		super(actor);
	}

	@Override
	protected boolean onPrepare (Sell data) {
		boolean ok = false;

		// player zombies cannot sell
		if (!active && !actor.isPlayerZombie()) {
			sell.copyFrom(data);

			ok = true;
		}

		return ok;
	}

	@Override
	protected boolean onStart () {
		boolean ok;
		target = actor.world.getEntity(sell.buyerId);
		if (target == null) {
			ok = false;
		} else {
			consumableDna = DnaMap.get(sell.dnaId);
			chase(target);
			ok = true;
		}

		return ok;
	}

	@Override
	public boolean onUpdate (float dt, boolean inRange) {
		boolean ok = false;

		if (target == null || target.isActive()) {
			if (inRange) {
				actor.react(Reaction.Use);
				EntityData consumable;
				int unsold = 0;

				if (sell.amount == 1) {
					// the easy way
					consumable = actor.state.findItemById(sell.itemId);
					if (doSellItem(consumable) == 0) {
						unsold++;
					}
				} else {
					// sell up to the requested amount of items with this dna
					long sellPrice = 0;
					// Each pass looks up an item of this dna again, since a sold item has already
					// been removed. Passes that return 0 count as unsold: asking for 3 where the
					// prices come out as 10, 10 and 0 leaves sell.amount at 2, which is what the
					// objective trigger receives.
					for (int i = 0; i < sell.amount; i++) {
						consumable = actor.state.findItemByDnaId(consumableDna.id);
						long itemPrice = doSellItem(consumable);
						if (itemPrice == 0) {
							unsold++;
						}
						sellPrice += itemPrice;
					}

					Log.report(actor + "[" + actor.session + "] sold " + (int)sell.amount + " " + consumableDna + " for " + sellPrice);
				}

				sell.amount -= unsold;
				if (sell.amount > 0) {
					actor.trigger(ObjectiveTriggerType.Sell, consumableDna, sell.amount);
				}
				actor.updateContainer(true);
				// ensure save
				try {
					actor.session.saveSession(false);
				} catch (IOException e) {
					Log.e("actor " + actor + " " + actor.session + " failed to sync sold items.");
				}
			} else {
				// keep chasing the buyer
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * Returns the price earned, or 0 when the item is null or priced at 0, in which case the item
	 * is kept.
	 */
	private long doSellItem (EntityData consumable) {
		if (consumable != null) {
			long sellPrice = PriceUtils.getSellPrice(consumable);
			if (sellPrice > 0) {
				actor.session.getState().credits.earnGameCredits(sellPrice);
				actor.state.removeChild(consumable.id);

				if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {
					actor.session.send((byte)42, new AnalyticsEvent("GP.Earn",
						"currencyType", CreditEnums.CurrencyType.GameCurrency,
						"amount", sellPrice,
						"action", "sellTask",
						"actor", actor.toString(),
						"consumable", consumable
					));
				}

				return sellPrice;
			}
		}

		return 0;
	}

	@Override
	public void onDispose () {
		target = null;
		consumableDna = null;
	}
}
