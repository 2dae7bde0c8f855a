/*
 * Turns a placed marker entity into a finished built entity for the acting player, all in one
 * step. onPrepare stores the request. onStart looks up the marker by id and runs a chain of
 * rejections: access, recipe index, clan and secure-item rules, flag area, location and control
 * point. It then charges the recipe through one of three payment helpers and gives the crafter the
 * actor's clan and creator id, clearing its marker flag. hasIngredients only gathers the items to
 * remove, so nothing is removed unless every ingredient pair is met.
 */
package fabrica.game.task;

import fabrica.api.action.Build;
import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.Recipe;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.message.EntityState;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.data.EntityData;
import fabrica.game.session.NotEnoughCreditsException;
import fabrica.game.world.Entity;
import fabrica.utils.Log;

import java.util.ArrayList;

public class BuildTask extends ActionTask<Build>
{
    /**
     * Request fields loaded by onPrepare through copyFrom; onStart reads markerId to find the
     * marker and recipeIndex to pick a recipe from the marker's dna.
     */
    private final Build data = new Build();
    public float rateTimer;

    public BuildTask (Entity actor)
    {
        super(actor);
    }

    @Override
    protected boolean onPrepare (Build data)
    {
        boolean prepared = false;
        // A request is refused while the task is already active or when the actor is a player
        // zombie; in that case the stored data is left as it was.
        if (!active && !actor.isPlayerZombie())
        {
            this.data.copyFrom(data);
            prepared = true;
        }
        return prepared;
    }

    @Override
    public boolean onStart ()
    {
        boolean result;

        // The crafter is the marker entity itself: building changes it in place rather than
        // spawning a new entity, and its dna also holds the recipe list.
        Entity crafter = actor.world.getEntity(data.markerId);
        if (crafter == null)
        {
            Log.e(actor + " cannot craft crafter=null");
            result = false;
        }
        else if (crafter.state.isMarker())
        {
            Dna recipeDna = crafter.dna;
            if (!actor.access(crafter))
            {
                result = false;
            }
            else if (data.recipeIndex < 0 || data.recipeIndex >= recipeDna.recipes.length)
            {
                // recipeIndex must index recipeDna.recipes; with three recipes only 0, 1 and 2
                // pass, so the array read further down cannot go out of bounds.
                if (Log.verbose) Log.v(actor + " cannot craft " + recipeDna + " - invalid recipe index " + data.recipeIndex);
                result = false;
            }
            else if (recipeDna.security == 2 && actor.state.clanId == 0)
            {
                if (Log.verbose)
                    Log.v(actor + " cannot craft " + recipeDna + " - not in a clan");
                // Security level 2 requires a clan (clanId 0 means none); any nonzero security
                // level is also blocked when the channel does not allow secure items.
                actor.deny(Denial.ClanRequired);
                result = false;
            }
            else if (recipeDna.security != (byte) 0 && !actor.world.channelState.allowSecureItems)
            {
                if (Log.verbose) Log.v(actor + " cannot craft " + recipeDna + " - secure items not allowed");
                actor.deny(Denial.FixedArea);
                result = false;
            }
            else
            {
                // Flags get an extra placement rule: their range must collide with an existing
                // area, and if it does the spot must still be a valid location. Failing either
                // check denies and returns at once, bypassing the shared result variable.
                if (actor.world.isFlag(crafter))
                {
                    if (crafter.world.flagRangeCollides(crafter.state.x, crafter.state.y, crafter))
                    {
                        if (!crafter.world.isValidLocation(crafter.dna, crafter.state.x, crafter.state.y,
                                crafter.state.rotation))
                        {
                            actor.deny(Denial.FixedArea);
                            return false;
                        }
                    }
                    else
                    {
                        actor.deny(Denial.MustIntersectActiveArea);
                        return false;
                    }
                }

                // Validity is checked with the crafter's own dna at its current position and
                // rotation, since recipeDna is the crafter's dna.
                if (actor.world.isValidLocation(
                        recipeDna, crafter.state.x, crafter.state.y, crafter.state.rotation))
                {
                    // Building is also refused when the closest control point does not let this
                    // actor act; the client is told ClanRequired.
                    if (actor.world.canPerformActionsOnClosestControlPoint(actor))
                    {
                        Recipe recipe = recipeDna.recipes[data.recipeIndex];

                        boolean craftAccepted;
                        // Only one payment method is used, tried in order: ingredients, then game
                        // credits, then premium credits. A recipe with two ingredient pairs and a
                        // price of 50 consumes only the ingredients and charges nothing; a recipe
                        // with none of the three is free.
                        if (recipe.ingredients.length > 0)
                            craftAccepted = craftWithIngredients(recipeDna, recipe);
                        else if (recipe.price > 0)
                            craftAccepted = craftWithGameCredits(crafter, recipeDna, recipe);
                        else if (recipe.premiumPrice > 0)
                            craftAccepted = craftWithPremiumCredits(crafter, recipeDna, recipe);
                        else
                            craftAccepted = true;

                        if (!craftAccepted)
                            return false;

                        // Private channels clear the clan; otherwise the crafter takes the actor's clan
                        if (actor.world.channelState.isPrivate())
                        {
                            crafter.state.clanId = 0;
                        }
                        else if (crafter.state.clanId <= 0 && actor.state.clanId > 0)
                        {
                            crafter.state.clanId = actor.state.clanId;
                            if (Log.verbose) Log.v(crafter + " is now part of clan " + crafter.state.clanId);

                            if (recipe.morphCrafter && crafter.dna.showOnMap)
                            {
                                actor.world.worldMarks.register(crafter);
                                if (Log.verbose) Log.v(crafter + "  registered as a map mark");
                            }
                        }
                        // These steps convert the marker into a finished entity: the actor is
                        // recorded as creator, the creation state is flagged as changed,
                        // FLAG_MARKER is dropped and markTimer is zeroed.
                        crafter.state.creatorId = actor.state.id;
                        crafter.state.setCreationStateModified();
                        crafter.state.removeFlag(EntityState.FLAG_MARKER);
                        crafter.markTimer = 0f;

                        // The crafter's quad tree entry is updated after its state and flags have
                        // changed.
                        actor.world.updateQuadTree(crafter);

                        crafter.react(Reaction.Spawn);
                        actor.react(Reaction.Craft);
                        actor.trigger(ObjectiveTriggerType.Build, recipeDna);
                        actor.session.getState().stats.craft++;
                        if (Log.verbose) Log.v(actor + " Clan " + actor.state.clanId + " built " + crafter);

                        // Register server control points
                        if (actor.world.isControlPoint(recipeDna)) actor.world.addActiveControlPoint(crafter);

                        result = true;
                    }
                    else
                    {
                        actor.deny(Denial.ClanRequired);
                        if (Log.verbose)
                            Log.e(actor + " cannot build " + recipeDna + " due being inside another clan control point range");
                        result = false;
                    }
                }
                else
                {
                    actor.deny(Denial.FixedArea);
                    if (Log.verbose) Log.e(actor + " cannot build " + recipeDna + " in this area");
                    result = false;
                }
            }
        }
        else
        {
            if (Log.verbose) Log.v(actor + " cannot craft " + crafter + " - not a marker");
            result = false;
        }

        return result;
    }

    private boolean craftWithIngredients(Dna recipeDna, Recipe recipe)
    {
        boolean result = true;
        // Items are collected first and removed only after hasIngredients confirms every pair, so
        // a failed check leaves the actor's items unchanged.
        ArrayList<EntityData> ingredientsToConsume = new ArrayList<EntityData>();
        if (!hasIngredients(recipe, ingredientsToConsume))
        {
            if (Log.verbose)
                Log.v(actor + " cannot craft " + recipeDna + " - not enough ingredients");
            // A missing ingredient is reported to the client with the NotEnoughCredits denial.
            actor.deny(Denial.NotEnoughCredits);
            result = false;
        }
        else
        {
            // Remove ingredients from inventory
            for (EntityData item : ingredientsToConsume)
            {
                if (Log.verbose) Log.v(actor + " is now consuming ingredient " + item);
                // Each collected item is removed by id from the actor's state;
                // updateContainer(true) runs once after all removals.
                actor.state.removeChild(item.id);
            }
            actor.updateContainer(true);
        }
        return result;
    }

    private boolean craftWithGameCredits(Entity crafter, Dna recipeDna, Recipe recipe)
    {
        boolean result = false;
        // Affordability is checked before spending, so a refusal denies with NotEnoughCredits and
        // leaves the balance untouched.
        if (!actor.hasGameCredits(recipe.price))
        {
            if (Log.verbose)
                Log.v(actor + " cannot craft " + recipeDna + " - not enough credits: " + recipe.price);
            actor.deny(Denial.NotEnoughCredits);
        }
        else
        {
            try
            {
                actor.session.getState().credits.spendGameCredits(recipe.price);
                // The spend analytics event is sent only under the game server configuration and
                // carries the currency type, amount, actor, crafter and recipe name.
                if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration)
                {
                    actor.session.send((byte) 42, new AnalyticsEvent("GP.Spend", "currencyType",
                            CreditEnums.CurrencyType.GameCurrency, "amount", recipe.price, "action",
                            "craftTask", "actor", actor.toString(), "crafter", crafter.toString(), "recipeDna", recipeDna.name));
                }
            }
            catch (NotEnoughCreditsException e)
            {
                Log.e(actor + " unable to craft " + recipeDna + " (not enough credits)", e);
            }
            result = true;
        }
        return result;
    }

    private boolean craftWithPremiumCredits(Entity crafter, Dna recipeDna, Recipe recipe)
    {
        boolean result = false;
        // Same flow as craftWithGameCredits but against premiumPrice, denying with
        // NotEnoughPremiumCredits.
        if (!actor.hasPremiumCredits(recipe.premiumPrice))
        {
            if (Log.verbose)
                Log.v(actor + " cannot craft " + recipeDna + " - not enough premium credits: " +
                        recipe.premiumPrice);
            actor.deny(Denial.NotEnoughPremiumCredits);
        }
        else
        {
            try
            {
                actor.session.getState().credits.spendPremiumCredits(recipe.premiumPrice);
                if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration)
                {
                    actor.session.send((byte) 42, new AnalyticsEvent("GP.Spend", "currencyType",
                            CreditEnums.CurrencyType.PremiumCurrency, "amount", recipe.premiumPrice, "action",
                            "craftTask", "actor", actor.toString(), "crafter", crafter.toString(), "recipeDna", recipeDna.name));
                }
            }
            catch (NotEnoughCreditsException e)
            {
                Log.e(actor + " unable to craft " + recipeDna + " (not enough premium credits)", e);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onUpdate (float dt, boolean inRange)
    {
        // All building happens in onStart, so update does nothing and returns false at once; in
        // ConsumeTask a true return is what keeps a task chasing.
        return false;
    }

    @Override
    public void onDispose ()
    {
    }

    // - utility methods -----------------------------------------------------------------------------------------------

    /**
     * Check if the actor has enough ingredients for a given blueprint selected dna. If so, the items needed to
     * complete the action are collected into ingredientsToConsume.
     *
     *
     * @param recipe the selected blueprint recipe.
     * @param ingredientsToConsume receives the items that would be consumed.
     * @return true if the action can be completed, false otherwise.
     */
    private boolean hasIngredients (Recipe recipe, ArrayList<EntityData> ingredientsToConsume)
    {
        // ingredients is a flat array of pairs, amount first and dna id second. For {2, 17, 1, 40}
        // the actor needs two items with dnaId 17 and one with dnaId 40; the length - 1 bound
        // skips a trailing unpaired value.
        short[] ingredients = recipe.ingredients;
        for (int i = 0; i < ingredients.length - 1; i += 2)
        {
            short amountRequired = ingredients[i];
            int ingredientDnaId = ingredients[i + 1];

            // Each pair is searched in the actor's own children first, then in the backpack only
            // if still short, and each scan stops as soon as the count reaches amountRequired.
            int amountFound = 0;
            for (EntityData item : actor.state.listChildren())
            {
                if (item.dnaId == ingredientDnaId)
                {
                    // Found ingredient. Add to remove later
                    if (amountRequired > 0)
                    {
                        ingredientsToConsume.add(item);
                    }

                    // An amount of zero or less never fails. The first match ends the scan without
                    // adding anything, and finding no match still passes the final check.
                    amountFound++;
                    if (amountFound >= amountRequired) break;
                }
            }

            if (actor.backpack != null && amountFound < amountRequired)
            {
                for (EntityData item : actor.backpack.listChildren())
                {
                    if (item.dnaId == ingredientDnaId)
                    {
                        // Found ingredient. Add to remove later
                        if (amountRequired > 0)
                        {
                            ingredientsToConsume.add(item);
                        }

                        amountFound++;
                        if (amountFound >= amountRequired) break;
                    }
                }
            }

            // Check if the ingredient was found with the required amount.
            if (amountFound < amountRequired) return false;
        }

        // Reaching here means every pair was satisfied; after an early false the caller discards
        // the partly filled list.
        return true;
    }
}
