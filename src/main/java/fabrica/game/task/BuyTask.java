/*
 * Handles a purchase of a player level, a coin pack or a catalogue item. onStart validates the
 * request once for the whole amount and caches the requested dna and its id. onUpdate then calls
 * buy() up to amount times, stopping at the first failure. It reports the number of successful
 * units through the event tracker, a Buy reaction and an objective trigger. buy() re-checks prices
 * per unit and charges credits only after an item has been created and placed.
 */
package fabrica.game.task;

import fabrica.api.action.Buy;
import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.PriceTag;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.S;
import fabrica.game.data.EntityData;
import fabrica.game.session.NotEnoughCreditsException;
import fabrica.game.world.Entity;
import fabrica.game.world.PackHoldOrDropResult;
import fabrica.utils.LevelUtils;
import fabrica.utils.Log;

import java.io.IOException;

public class BuyTask extends ActionTask<Buy> {
    /**
     * Request fields copied in by onPrepare; onStart forces amount to 1 for level purchases.
     */
    private final Buy data = new Buy();

    /**
     * dna and dnaId are set by onStart for non-level purchases and reused by buy() and onUpdate.
     */
    private Dna dna;
    private short dnaId;

    public BuyTask(Entity actor) {
        super(actor);
    }

    @Override
    protected boolean onPrepare(Buy data) {
        boolean prepared = false;
        if (!active && !actor.isPlayerZombie()) {
            this.data.copyFrom(data);
            prepared = true;
        }
        return prepared;
    }

    @Override
    public boolean onStart() {
        boolean result = false;

        // Check validity
        if (data.buyType == Buy.Type.PlayerLevel) {
            // A level is bought one at a time for premium credits equal to the next level number,
            // so a level 4 player pays 5; any price above 99 is refused.
            data.amount = 1;

            int price = LevelUtils.level(actor.state.xp) + 1;
            if (!actor.hasPremiumCredits(price)) {
                Log.e(actor + " does not have enough premium credits to purchase a level");
            } else if (price > 99) {
                result = false;
            } else {
                result = true;
            }
        } else {
            dnaId = data.dnaId;
            if (dnaId == 0) {
                Log.e(actor + " cannot craft itemId=0");
            } else {
                // The requested id is resolved through DnaMap, and the price tag index must then
                // fall within dna.priceTags, for example 0 to 2 for three tags.
                dna = DnaMap.get(dnaId);

                byte priceTagIndex = data.priceTagIndex;
                if (priceTagIndex >= 0 && priceTagIndex <= dna.priceTags.length - 1) {
                    PriceTag priceTag = dna.priceTags[priceTagIndex];

                    // onStart checks the total for the whole amount: buying 3 at a price of 50
                    // needs 150 game credits. A tag with a game price is judged only on game
                    // credits here, premium is checked only when the game price is zero, and a tag
                    // with neither price is reported and refused.
                    if (priceTag.price > 0) {
                        if (!actor.hasGameCredits(data.amount * priceTag.price)) {
                            if (Log.verbose)
                                Log.v(actor + " cannot craft " + dna + " - not enough credits: " + data.amount * priceTag.price);
                            actor.deny(Denial.NotEnoughCredits);
                            return result;
                        }
                    } else if (priceTag.premiumPrice > 0) {
                        if (!actor.hasPremiumCredits(data.amount * priceTag.premiumPrice)) {
                            if (Log.verbose)
                                Log.v(actor + " cannot craft " + dna + " - not enough premium credits: "
                                        + (data.amount * priceTag.premiumPrice));
                            actor.deny(Denial.NotEnoughCredits);
                            return result;
                        }
                    } else {
                        Log.report("[TASKS][BUYTASK] dna with no price: " + dna);
                        return result;
                    }

                    if (Log.verbose) Log.v(actor + " will buy " + data.amount + " of " + dna);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onUpdate(float dt, boolean inRange) {
        // Buy one at a time until the amount is reached or a purchase fails
        int numSuccess = 0;
        // With amount 5 and a failing third purchase, two units are bought and the loop stops; the
        // tracking event, reaction and trigger then all use 2, and nothing is reported when no
        // unit succeeds.
        for (int i = 0; i < data.amount; i++) {
            if (buy()) numSuccess++;
            else break;
        }

        if (numSuccess > 0) {
            S.eventTracker.postTrackPurchaseEvent(
                    actor.world.name, actor.session.user.userKey, dnaId, numSuccess);
            actor.react(Reaction.Buy);
            actor.trigger(ObjectiveTriggerType.Buy, dna, numSuccess);
        }

        // The whole purchase loop runs within one update, so the task returns false straight away.
        return false;
    }

    private boolean buy() {
        boolean result;
        if (data.buyType == Buy.Type.PlayerLevel)
        {
            // The level is re-read from the current xp on each call, so the price and the xp
            // target follow the actor's present level.
            byte currentLevel = LevelUtils.level(actor.state.xp);
            int price = currentLevel + 1;

            if (!actor.hasPremiumCredits(price)) {
                Log.e(actor + " does not have enough premium credits to purchase a level");
                actor.react(Reaction.Denied);
                result = false;
            } else {
                try {
                    // Pay credits
                    actor.session.getState().credits.spendPremiumCredits(price);

                    // Grant enough xp to reach the next level
                    int xpRequired = LevelUtils.xpRequired(currentLevel + 1);
                    // XP is granted to pass the next level's threshold by 10: if that level needs
                    // 1000 and the actor has 940, 70 is added, leaving 1010.
                    actor.addXpPoints(actor.session, xpRequired - actor.state.xp + 10);

                    // A failed save is only logged; the credits are already spent, so the level
                    // still counts as bought and result becomes true.
                    actor.session.saveSession(true);
                } catch (NotEnoughCreditsException e) {
                    Log.e(actor + " does not have enough premium credits to purchase a level");
                    actor.react(Reaction.Denied);
                    return false;
                } catch (IOException e) {
                    Log.e(actor + " failed to save user state!", e);
                }
                result = true;
            }

        } else if (data.dnaId == DnaMap.get("CoinPack").id) {
            try {

                // Give credits for one coin pack
                Log.report("actor " + actor + " " + actor.session + " is buying 1 coin packs");
                // A coin pack is recognised by comparing the requested id with the id of the dna
                // named CoinPack. Each unit costs 1 premium credit and grants game credits equal
                // to the pack field of the first price tag on the dna cached by onStart.
                actor.session.getState().credits.spendPremiumCredits(1L);
                actor.session.getState().credits.earnGameCredits(dna.priceTags[0].pack);
                actor.session.saveSession(true);
            } catch (NotEnoughCreditsException e) {
                Log.e(actor + " unable to buy coin pack", e);
                return false;
            } catch (IOException e) {
                Log.e(actor + " failed to save user state!", e);
            }
            result = true;
        } else {
            byte priceTagIndex = data.priceTagIndex;
            // The price tag index is validated again for every unit.
            if (priceTagIndex < 0 || priceTagIndex > dna.priceTags.length - 1) {
                result = false;
            } else {
                PriceTag priceTag = dna.priceTags[priceTagIndex];

                // Each unit is checked against its own price, and a tag with both prices must be
                // affordable in both currencies.
                if (priceTag.price > 0 && !actor.hasGameCredits(priceTag.price)) {
                    if (Log.verbose)
                        Log.v(actor + " not enough game credits to buy " + dna);
                    result = false;
                } else if (priceTag.premiumPrice > 0 && !actor.hasPremiumCredits(priceTag.premiumPrice)) {
                    if (Log.verbose)
                        Log.v(actor + " not enough premium credits to buy " + dna);
                    result = false;
                } else {
                    EntityData purchasedItem = null;
                    // Weight is checked for one unit before the item is created. An overweight
                    // actor gets Denied and Overweight, purchasedItem stays null and the unit
                    // fails below.
                    if (actor.canSupportWeight(dna, 1)) {
                        purchasedItem = actor.world.createItem(actor, dna);

                        // The new item is packed, held or dropped; only the DeniedBackpack outcome
                        // aborts the unit here.
                        PackHoldOrDropResult packHoldOrDropResult = actor.packHoldOrDrop(purchasedItem);
                        if (packHoldOrDropResult == PackHoldOrDropResult.DeniedBackpack) {
                            actor.react(Reaction.Denied);
                            return false;
                        }
                        actor.updateContainer(false);
                        if (Log.verbose)
                            Log.v(actor + " bought " + data.amount + " " + dna + " and put into backpack");
                    } else {
                        actor.react(Reaction.Denied);
                        actor.deny(Denial.Overweight);
                        if (Log.verbose) Log.e(actor + " cannot pick (weight) crafted item, action cancelled");
                    }

                    if (purchasedItem != null) {
                        // The item takes the dna's spawn quality and records the actor as creator;
                        // its clan follows the same private-channel rule used when building.
                        purchasedItem.quality = dna.spawnQuality;

                        // Private channels clear the clan; otherwise the item takes the actor's clan
                        if (actor.world.channelState.isPrivate()) {
                            purchasedItem.clanId = 0;
                        } else if (purchasedItem.clanId <= 0 && actor.state.clanId > 0) {
                            purchasedItem.clanId = actor.state.clanId;
                            purchasedItem.setCreationStateModified();
                            if (Log.verbose) Log.v(purchasedItem + " is now part of clan " + purchasedItem.clanId);
                        }
                        purchasedItem.creatorId = actor.state.id;
                        if (Log.verbose) Log.v(actor + " bought " + purchasedItem);

                        // Deduct credits
                        if (priceTag.price > 0) {
                            try {
                                // Credits are charged only after the item exists. If spending
                                // throws, the item is removed by id from the actor's backpack and
                                // the unit fails; a tag with both prices charges both currencies.
                                Log.report("actor " + actor + " " + actor.session + " bought " + purchasedItem + " for " + priceTag.price + " credits.");
                                actor.session.getState().credits.spendGameCredits(priceTag.price);
                            } catch (NotEnoughCreditsException e) {
                                Log.e(actor + " unable to craft " + dna + " (not enough credits)", e);
                                actor.backpack.removeChild(purchasedItem.id);
                                return false;
                            }
                        }
                        if (priceTag.premiumPrice > 0) {
                            try {
                                Log.report("actor " + actor + " " + actor.session + " bought " + purchasedItem + " for " + priceTag.premiumPrice + " premium credits.");
                                actor.session.getState().credits.spendPremiumCredits(priceTag.premiumPrice);
                                // Premium purchases post an extra tracking event whose figure is
                                // premiumPrice multiplied by amount.
                                S.eventTracker.postTrackPurchaseEvent(actor.world.name, actor.session.user.userKey, dnaId, (int) priceTag.premiumPrice * data.amount);
                            } catch (NotEnoughCreditsException e) {
                                Log.e(actor + " unable to craft " + dna + " (not enough premium credits)", e);
                                actor.backpack.removeChild(purchasedItem.id);
                                return false;
                            }
                        }
                        // Save session
                        try {
                            // A failed session save is logged, but the unit still counts as
                            // bought.
                            actor.session.saveSession(false);
                        } catch (IOException e) {
                            Log.e("actor " + actor + " " + actor.session + " failed to sync purchased items.");
                        }

                        result = true;
                    } else {
                        actor.react(Reaction.Denied);
                        if (Log.verbose) Log.e("BuyTask: " + actor + " did not buy " + dna);
                        result = false;
                    }
                }
            }

        }
        return result;
    }

    @Override
    public void onDispose() {
        // Clearing the cached dna drops the reference after the run; dnaId is left as it is.
        dna = null;
    }
}
