/*
 * Wraps one recipe for the craft menu, deciding at construction how it is paid for and, on each
 * update, whether the player can afford it and how many times. The type is picked in order:
 * ingredient list, game-currency price, premium price, and otherwise an empty ingredient list.
 * update reads the global credits or the player's container state, fills each ingredient's held
 * count, and clamps amountSelected to the new maximum. The one-argument constructor makes a Marker
 * entry with no recipe, which update never marks unavailable.
 */
package fabrica.game.hud.craft.model;

import fabrica.C;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.Recipe;
import fabrica.api.message.ContainerState;

import java.util.ArrayList;
import java.util.List;

public class CraftRecipe {

    public final CraftDna craftDna;
    public final Recipe recipe;
    public final byte recipeIndex;
    public final CraftRecipeType type;
    public final long requiredCredit;

    public List<CraftIngredient> ingredients;

    private boolean available;
    public int amountAvailable;
    public int amountSelected;

    public CraftRecipe(CraftDna craftDna) {
        this.craftDna = craftDna;
        this.recipe = null;
        this.type = CraftRecipeType.Marker;
        this.recipeIndex = -1;
        this.available = true;
        this.requiredCredit = 0;
    }

    public CraftRecipe(CraftDna craftDna, Recipe recipe, byte recipeIndex) {
        this.craftDna = craftDna;
        this.recipe = recipe;
        this.recipeIndex = recipeIndex;

        if (recipe.ingredients.length > 0) {
            type = CraftRecipeType.Ingredients;
            requiredCredit = 0;
            ingredients = new ArrayList<>();

            // ingredients holds pairs of amount then dna id, so {2, 10, 1, 20} gives 2 of dna 10
            // and 1 of dna 20; the length - 1 bound skips a trailing unpaired value.
            for (int i = 0; i < recipe.ingredients.length - 1; i += 2) {
                short amountRequired = recipe.ingredients[i];
                int ingredientDnaId = recipe.ingredients[i + 1];
                ingredients.add(new CraftIngredient(amountRequired, DnaMap.get(ingredientDnaId)));
            }
        } else if (recipe.price > 0) {
            type = CraftRecipeType.GameCurrency;
            // At a ControlPoint crafter the price scales with one more than the current clan's
            // points (none without a clan, as on the server). For example, 4 points and price 50 give 250.
            if (recipe.crafterDnaId > 0 && DnaMap.get(recipe.crafterDnaId) == DnaMap.get("ControlPoint")) {
                // Clan points multiplier
                C.clans.loadCurrentClan(C.sessionManager.getCachedSessionKey());
                requiredCredit = (int) ((1L + (C.clans.getCurrentClan() == null ? 0 : C.clans.getCurrentClan().getClanInfo().getPoints())) * recipe.price);
            } else {
                // Recipe price
                requiredCredit = recipe.price;
            }
        } else if (recipe.premiumPrice > 0) {
            type = CraftRecipeType.PremiumCurrency;
            requiredCredit = recipe.premiumPrice;
        } else {
            // With no ingredients and no price, the empty list makes update report the recipe as
            // met with no limit (Integer.MAX_VALUE) whenever container state exists.
            type = CraftRecipeType.Ingredients;
            requiredCredit = 0;
            ingredients = new ArrayList<>();
        }
    }

    public void update() {
        if (type == CraftRecipeType.GameCurrency) {
            available = !(C.gameCredits.getValue() < requiredCredit);
            // amountAvailable here is the credit total cast to int, not a count of crafts.
            amountAvailable = (int) C.gameCredits.getValue();
        } else if (type == CraftRecipeType.PremiumCurrency) {
            available = !(C.premiumCredits.getValue() < requiredCredit);
            amountAvailable = (int) C.premiumCredits.getValue();
        } else if (type == CraftRecipeType.Ingredients) {
            // Check inventory
            available = false;
            amountAvailable = 0;
            ContainerState state = C.context.player.containerState;

            // Without container state the recipe stays unavailable with amountAvailable 0.
            if (state != null) {
                available = true;
                amountAvailable = Integer.MAX_VALUE;
                for (CraftIngredient ingredient : ingredients) {
                    ingredient.amountAvailable = state.countAllByDnaId(ingredient.dna.id);
                    if (!ingredient.isAvailable()) {
                        // Requirements not met
                        available = false;
                    } else if (ingredient.amountRequired > 0) {
                        // Calculate max amount
                        int maxAmount = ingredient.amountAvailable / ingredient.amountRequired;
                        if (amountAvailable > maxAmount) {
                            amountAvailable = maxAmount;
                        }
                    }
                }
                if (!available) {
                    amountAvailable = 0;
                }
            }
        }

        // A Marker never sets amountAvailable, so it stays 0 and its selection is clamped to 0.
        if (amountSelected > amountAvailable) {
            amountSelected = amountAvailable;
        }
    }

    /**
     * Recomputes on every call, so asking also refreshes the counts and clamps amountSelected.
     */
    public boolean isAvailable() {
        update();
        return available;
    }

    public enum CraftRecipeType {
        Ingredients, GameCurrency, PremiumCurrency, Marker
    }
}
