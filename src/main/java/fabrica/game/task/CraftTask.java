/*
 * Runs a player's crafting request against a crafter entity: it checks the request and credit
 * balance, moves the actor into range, then crafts the requested amount one unit at a time.
 * onPrepare copies the incoming request, onStart checks it and picks a destination, and onUpdate
 * waits up to a timeout for range before calling craft once per unit. Each unit is checked for
 * credits and ingredients, then either morphs the crafter, spawns an item on the ground, morphs a
 * kept ingredient, or packs a new item into a target container. After that it consumes
 * ingredients, charges credits, fires objective triggers and saves the session.
 */
package fabrica.game.task;

import fabrica.api.action.Craft;
import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.Recipe;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.message.EntityState;
import fabrica.api.type.ActionType;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.data.EntityData;
import fabrica.game.session.NotEnoughCreditsException;
import fabrica.game.world.Entity;
import fabrica.game.world.PackHoldOrDropResult;
import fabrica.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CraftTask extends ActionTask<Craft> {
    /**
     * Entity whose recipes are used; it must be accessible, owned by the actor and alive when the
     * task starts.
     */
    private Entity crafter;

    /**
     * Time left for the actor to get in range, set to 5 by a successful onStart and counted down
     * by dt in onUpdate.
     */
    private float rangeTimer;

    private Recipe recipe;

    private Dna recipeDna;

    private short recipeDnaId;

    /**
     * Container that receives the crafted item; null means the item is placed in the world at
     * toX/toY, or the crafter itself is morphed.
     */
    private Entity to;

    private float toX;

    private float toY;

    /**
     * Private copy of the request, so the caller's Craft object can be reused; onStart may also
     * switch usePremiumCredit on in it.
     */
    private final Craft data = new Craft();

    public CraftTask(final Entity actor) {
        super(actor);
    }

    /**
     * Accepts a new request only when no task is running and the actor is not a player zombie, and
     * copies its fields into the task's own Craft.
     */
    @Override
    protected boolean onPrepare(final Craft data) {
        boolean result = false;
        if (!active && !actor.isPlayerZombie()) {
            this.data.copyFrom(data);
            result = true;
        }
        return result;
    }

    /**
     * Checks the request through a chain of guards, and any failure leaves result false so the
     * task does not start. Some failures only log, others also send a Denial to the actor. On
     * success it starts a chase or move and arms the range timer.
     */
    @Override
    public boolean onStart() {
        boolean result = false;
        this.recipeDnaId = data.recipeDnaId;
        if (this.recipeDnaId == 0) {
            Log.e(actor + " cannot craft itemId=0");
        } else {
            crafter = actor.world.getEntity(data.crafterId);
            if (crafter == null) {
                Log.e(actor + " cannot craft crafter=null");
            } else if (!actor.access(crafter)) {
                // crafter not accessible
            } else if (!actor.state.hasOwnership(crafter.state)) {
                // crafter not owned
            } else if (crafter.isDead()) {
                // crafter is dead
            } else {
                recipeDna = DnaMap.get(recipeDnaId);
                if (recipeDna == null) {
                    Log.e(actor + " cannot craft unknown dnaId=" + recipeDnaId);
                } else if (recipeDna.recipes == null || data.recipeIndex < 0 || data.recipeIndex >= recipeDna.recipes.length) {
                    Log.e(actor + " cannot craft " + recipeDna + " - invalid recipeIndex=" + data.recipeIndex);
                } else if (recipeDna.security == 2 && actor.state.clanId == 0) {
                    if (Log.verbose) Log.v(actor + " cannot craft " + recipeDna + " - not in a clan");
                    actor.deny(Denial.ClanRequired);
                } else if (recipeDna.security != 0 && !actor.world.channelState.allowSecureItems) {
                    if (Log.verbose) Log.v(actor + " cannot craft " + recipeDna + " - secure items not allowed");
                    actor.deny(Denial.FixedArea);
                } else {
                    recipe = recipeDna.recipes[data.recipeIndex];
                    // A recipe priced only in premium credits is forced onto the premium path
                    // whatever the client asked for.
                    if (recipe.premiumPrice > 0 && recipe.price == 0) {
                        data.usePremiumCredit = true;
                    }
                    if (recipe.crafterDnaId != crafter.dna.id) {
                        Log.report("[CRAFTING]: " + crafter + " cannot be crafted to " + recipeDna);
                    } else {
                        if (data.usePremiumCredit) {
                            // The up-front check covers the whole batch, e.g. amount 3 at
                            // premiumPrice 50 needs 150 premium credits; craft() checks again for
                            // each unit.
                            if (!actor.hasPremiumCredits(data.amount * recipe.premiumPrice)) {
                                if (Log.verbose) Log.v(actor + " cannot craft " + recipeDna + " - not enough premium credits: " + data.amount * recipe.premiumPrice);
                                actor.deny(Denial.NotEnoughPremiumCredits);
                                return result;
                            }
                        } else {

                            long price = recipe.price;
                            // Flag capture
                            if (recipe.crafterDnaId > 0 && actor.world.isInactiveControlPoint(recipe.crafterDnaId)) {
                                float points = actor.world.getWorldClanPoints(actor.state.clanId) + 1;
                                price = (long) (recipe.price * points);
                                Log.report("Flag capture: " + actor + " wants to capture a flag. Price: "
                                        + price + " clan points: " + points);
                                if (price == 0) {
                                    Log.report("Flag capture: " + actor + " will buy the flag but its zero??. Price: "
                                            + price + " clan points: " + points + " recipe price " + recipe.price);
                                    price = 1000;
                                }

                            }
                            if (!actor.hasGameCredits(data.amount * price)) {
                                if (Log.verbose) Log.v(actor + " cannot craft " + recipeDna + " - not enough credits: " + data.amount * recipe.price);
                                actor.deny(Denial.NotEnoughCredits);
                                return result;
                            }
                        }

                        // A morphing recipe turns the crafter itself into the new dna, so the
                        // destination is the crafter's own position and no container is used.
                        if (recipe.morphCrafter) {
                            to = null;
                            toX = crafter.pos.x;
                            toY = crafter.pos.y;
                        } else {
                            to = actor.world.getEntity(data.toId);
                            toX = data.toX;
                            toY = data.toY;
                        }

                        if (to == null) {
                            final boolean isModifiableArea;
                            if (recipe.morphCrafter) {
                                // For a morph, a modifiable crafter dna is enough; otherwise the
                                // ground at the target position must be modifiable, and for
                                // placement the dna's mobility is also taken into account.
                                isModifiableArea = crafter.dna.modifiable || actor.world.isModifiableArea(toX, toY);
                            } else {
                                isModifiableArea = actor.world.isModifiableArea(toX, toY, recipeDna.mobility);
                            }
                            // Dna that carries the Link action may be crafted even where the area
                            // is fixed.
                            if (!isModifiableArea && !ActionType.match(recipeDna.actions, ActionType.Link)) {
                                if (Log.verbose) Log.v(actor + " cannot craft in this area");
                                actor.deny(Denial.FixedArea);
                            } else {
                                if (recipe.morphCrafter && crafter != null) {
                                    chase(crafter);
                                } else {
                                    moveTo(toX, toY);
                                }
                                result = true;
                            }
                        } else {
                            result = true;
                            if (crafter != null) {
                                chase(crafter);
                            }
                        }

                        if (result) {
                            if (Log.verbose) Log.v(actor + " will craft " + (int) data.amount + " of " + recipeDna + " from "
                                    + crafter + " to " + to);
                            rangeTimer = 5;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true to keep the task running. It cancels when the crafter or target container is no
     * longer active, and waits while out of range until rangeTimer runs out. Once in range it
     * crafts up to data.amount units, stops at the first failed unit, and returns false so the
     * task ends after that single pass.
     */
    @Override
    public boolean onUpdate(final float dt, final boolean inRange) {
        boolean result = false;
        if (crafter != null && !crafter.isActive() || (to != null && !to.isActive())) {
            if (Log.verbose) Log.v("CraftTask " + actor + " canceled. Crafter=" + crafter);
        } else if (!inRange) {
            rangeTimer -= dt;
            if (rangeTimer > 0) {
                result = true;
            } else if (Log.verbose) Log.v("CraftTask " + actor + " timeout: " + to);
        } else {
            for (int i = 0; i < data.amount; i++) {
                if (!craft()) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Crafts one unit and returns false when it must stop the batch. It repeats the per-unit
     * credit check, gathers the ingredients, and decides where the result goes. It then sets the
     * result's quality, clan and creator, removes the consumed ingredients, charges credits and
     * fires triggers.
     */
    private boolean craft() {
        // Check if we have enough credits for this recipe
        if (data.usePremiumCredit) {
            if (!actor.hasPremiumCredits(recipe.premiumPrice)) {
                if (Log.verbose) Log.v(actor + " not enough premium credits to craft " + recipeDna);
                return false;
            }
        } else {
            // A zero game price skips the check here, so free recipes pass.
            if (recipe.price > 0 && !actor.hasGameCredits(recipe.price)) {
                if (Log.verbose) Log.v(actor + " not enough game credits to craft " + recipeDna);
                return false;
            }
        }

        final ArrayList<EntityData> ingredientsToConsume = new ArrayList<>();
        final boolean canCraft;
        // When ingredients are missing, only a premium craft may go ahead; the list may still hold
        // items found for earlier pairs, and those are consumed too.
        if (!hasIngredients(ingredientsToConsume)) {
            // Allow craft by payment (premium)
            canCraft = data.usePremiumCredit;
        } else {
            canCraft = true;
        }

        if (canCraft) {
            EntityData crafted = null;

            // Quality is the highest of the crafter's spawn quality and every gathered
            // ingredient's quality. It is read before the main ingredient is taken out of the
            // list, so that ingredient counts too.
            float finalQuality = crafter.dna.spawnQuality;
            for (EntityData entityData : ingredientsToConsume) {
                if (entityData.quality > finalQuality) {
                    finalQuality = entityData.quality;
                }
            }

            if (recipe.morphCrafter) {
                if (Log.verbose) Log.v(actor + " crafting will morph crafter: " + crafter);
                crafter.morph(recipeDna, true);
                crafted = crafter.state;
            } else if (to == null) {
                // Drop on the ground
                crafted = actor.world.spawn(actor, recipeDna, toX, toY, actor.state.rotation, EntityState.FLAG_NONE).state;
            } else if (ingredientsToConsume.size() > 0) {
                // The first gathered ingredient becomes the product: it leaves the consume list so
                // it is not deleted, and it is morphed in place into the recipe dna.
                crafted = ingredientsToConsume.remove(0);
                // Morph & keep main ingredient

                final Dna oldDna = DnaMap.get(crafted.dnaId);
                crafted.morph(oldDna, recipeDna, true);
                // A morphed item that is already equipped also fires the Equip objective for the
                // new dna.
                if (crafted.equippedAt != 0) {
                    actor.trigger(ObjectiveTriggerType.Equip, recipeDna);
                }
                if (Log.verbose) Log.v(actor + " crafted by morphing " + crafted);
            } else if (to.canSupportWeight(recipeDna, 1)) {
                crafted = actor.world.createItem(actor, recipeDna);
                // Items whose dna is a flag get the marker flag before they are packed.
                if (actor.world.isFlag(crafted.dnaId)) {
                    crafted.addFlag(EntityState.FLAG_MARKER);
                }

                // When packing falls back to dropping, to's position state is set to the actor's
                // position; both denied outcomes stop the batch before any credits are spent or
                // ingredients removed.
                final PackHoldOrDropResult packHoldOrDropResult = to.packHoldOrDrop(crafted);
                if (packHoldOrDropResult == PackHoldOrDropResult.Drop) {
                    to.state.setPositionState(actor.pos.x, actor.pos.y);
                    if (Log.verbose) Log.v(actor + " crafted and dropped " + crafted);
                } else if (packHoldOrDropResult == PackHoldOrDropResult.DeniedLocation) {
                    actor.react(Reaction.Denied);
                    actor.deny(Denial.FixedArea);
                    if (Log.verbose) Log.v(actor + " crafted and cannot drop " + crafted);
                    return false;
                } else if (packHoldOrDropResult == PackHoldOrDropResult.DeniedBackpack) {
                    actor.react(Reaction.Denied);
                    return false;
                } else {
                    to.updateContainer(false);
                    if (Log.verbose) Log.v(actor + " crafted and picked " + crafted);
                }
            } else {
                // cannot pick item weight
                actor.react(Reaction.Denied);
                actor.deny(Denial.Overweight);
                if (Log.verbose) Log.e(actor + " cannot pick (weight) crafted item, action cancelled");
            }

            if (crafted != null) {
                // The finally block saves the session whenever a product was made, even if a later
                // step throws.
                try {
                    // set crafted item attributes
                    crafted.quality = finalQuality;
                    // Items made on a private channel never keep a clan. Elsewhere an item without
                    // a clan takes the actor's clan, and a morphed crafter shown on the map is
                    // then registered as a map mark.
                    if (actor.world.channelState.isPrivate()) {
                        crafted.clanId = 0;
                    } else if (crafted.clanId <= 0 && actor.state.clanId > 0) {
                        crafted.clanId = actor.state.clanId;
                        crafted.setCreationStateModified();
                        if (Log.verbose) Log.v(crafted + " is now part of clan " + crafted.clanId);

                        if (recipe.morphCrafter && crafter.dna.showOnMap) {
                            actor.world.worldMarks.register(crafter);
                            if (Log.verbose) Log.v(crafter + "  registered as a map mark");
                        }
                    }
                    crafted.creatorId = actor.state.id;
                    if (Log.verbose) Log.v(actor + " Clan " + actor.state.clanId + " crafted " + crafted);

                    // consume ingredients
                    for (EntityData item : ingredientsToConsume) {
                        if (Log.verbose) Log.v(actor + " is now consuming ingredient " + item);
                        actor.state.removeChild(item.id);
                    }

                    actor.updateContainer(true);
                    // The crafter's container is refreshed separately only when the crafter is a
                    // different entity from the actor.
                    if (actor != crafter) {
                        crafter.updateContainer(true);
                    }

                    // substract credits and register analytics event
                    if (data.usePremiumCredit) {
                        try {
                            actor.session.getState().credits.spendPremiumCredits(recipe.premiumPrice);

                            if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {
                                actor.session.send((byte) 42, new AnalyticsEvent("GP.Spend",
                                        "currencyType", CreditEnums.CurrencyType.PremiumCurrency,
                                        "amount", recipe.premiumPrice,
                                        "action", "craftTask",
                                        "actor", actor.toString(),
                                        "crafter", crafter.toString(),
                                        "recipeDna", recipeDna.name,
                                        "upgrade", recipe.upgradeDnaId
                                ));
                            }
                        } catch (final NotEnoughCreditsException e) {
                            Log.e(actor + " unable to craft " + recipeDna + " (not enough premium credits)", e);
                        }
                    } else {
                        // The charge uses the same control-point scaling as onStart, so the batch
                        // check and the per-unit charge agree for flag captures.
                        long price = recipe.price;
                        // Flag capture
                        if (recipe.crafterDnaId > 0 && actor.world.isInactiveControlPoint(recipe.crafterDnaId)) {
                            float points = actor.world.getWorldClanPoints(actor.state.clanId) + 1;
                            price = (long) (recipe.price * points);
                            Log.report("Flag capture: " + actor + " will buy the flag. Price: "
                                    + price + " clan points: " + points);
                            if (price == 0) {
                                Log.report("Flag capture: " + actor + " will buy the flag but its zero??. Price: "
                                        + price + " clan points: " + points + " recipe price " + recipe.price);
                                price = 1000;
                            }
                        }
                        if (price > 0) {
                            try {
                                actor.session.getState().credits.spendGameCredits(price);

                                if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {
                                    actor.session.send((byte) 42, new AnalyticsEvent("GP.Spend",
                                            "currencyType", CreditEnums.CurrencyType.GameCurrency,
                                            "amount", recipe.price,
                                            "action", "craftTask",
                                            "actor", actor.toString(),
                                            "crafter", crafter.toString(),
                                            "recipeDna", recipeDna.name,
                                            "upgrade", recipe.upgradeDnaId
                                    ));
                                }
                            } catch (final NotEnoughCreditsException e) {
                                Log.e(actor + " unable to craft " + recipeDna + " (not enough credits)", e);
                            }
                        }
                    }

                    // done
                    actor.react(Reaction.Craft);
                    // A recipe with no ingredients, a game price and no morph counts as a
                    // purchase; anything else counts as a craft and raises the session's craft
                    // statistic.
                    if (recipe.ingredients.length == 0 && recipe.price > 0 && !recipe.morphCrafter) {
                        actor.trigger(ObjectiveTriggerType.Buy, recipeDna);
                        actor.trigger(ObjectiveTriggerType.Build, recipeDna);
                    } else {
                        actor.trigger(ObjectiveTriggerType.Craft, recipeDna);
                        actor.trigger(ObjectiveTriggerType.Build, recipeDna);
                        actor.session.getState().stats.craft++;
                    }
                } finally {
                    try {
                        if (actor.session != null) {
                            actor.session.saveSession(false);
                        }
                    } catch (IOException e) {
                        Log.e("actor " + actor + " " + actor.session + " failed to sync after crafting items.");
                    }
                }
            } else {
                actor.react(Reaction.Denied);
                if (Log.verbose) Log.e("CraftTask: " + actor + " " + "did not crafted " + recipeDna + " in " + crafter);
                return false;
            }
        } else {
            actor.react(Reaction.Denied);
            if (Log.verbose) Log.e("CraftTask: " + actor + " " + "cannot craft " + recipeDna + " in " + crafter);
            return false;
        }

        return true;
    }

    /**
     * Reads recipe.ingredients as a flat list of (amount, dnaId) pairs, e.g. {2, 17, 1, 40} asks
     * for two items of dna 17 and one of dna 40. A nonzero upgradeDnaId appends one more pair of
     * one upgrade item. Matches come from the actor's own children first and then from the
     * backpack, and are added to ingredientsToConsume. It returns false at the first pair that
     * cannot be met.
     */
    private boolean hasIngredients(ArrayList<EntityData> ingredientsToConsume) {
        boolean canCraft = true;
        List<Short> ingredients = new ArrayList<>();
        for (short ingredient : recipe.ingredients) {
            ingredients.add(ingredient);
        }
        if (recipe.upgradeDnaId != 0) {
            ingredients.add((short)1);
            ingredients.add(recipe.upgradeDnaId);
        }
        // Stepping by two up to size()-1 ignores a trailing unpaired value.
        for (int i = 0; i < ingredients.size()-1; i += 2) {
            Short amountRequired = ingredients.get(i);
            Short ingredientDnaId = ingredients.get(i + 1);

            int amountFound = 0;
            // Find item in my own state
            for (EntityData item : actor.state.listChildren()) {
                if (item.dnaId != ingredientDnaId) {
                    continue;
                }
                // A pair with amount 0 adds nothing to consume and is always met, since 0 found is
                // never below 0 required.
                if (amountRequired > 0) {
                    ingredientsToConsume.add(item);
                }
                if (++amountFound >= amountRequired) {
                    break;
                }
            }
            if (actor.backpack != null && amountFound < amountRequired) {
                for (EntityData item : actor.backpack.listChildren()) {
                    if (item.dnaId != ingredientDnaId) {
                        continue;
                    }
                    if (amountRequired > 0) {
                        ingredientsToConsume.add(item);
                    }
                    if (++amountFound >= amountRequired) {
                        break;
                    }
                }
            }
            if (amountFound < amountRequired) {
                return false;
            }
        }
        return canCraft;
    }

    /**
     * Drops the entity and recipe references so the task holds nothing once it ends.
     */
    @Override
    public void onDispose() {
        crafter = null;
        to = null;
        recipe = null;
        recipeDna = null;
    }
}
