/*
 * Builds, for one Dna, the list of CraftRecipe entries a crafting menu shows, with each add method
 * choosing recipes by a different filter and tracking whether any is affordable. The add methods
 * other than addAllRecipes clear the shared recipes list first. Each wraps every matching Recipe
 * together with its position in dna.recipes and then sorts by recipe type. The methods that take a
 * crafter store it in the public field, and the morph, craft and upgrade filters compare its dna
 * id with recipe.crafterDnaId. update then refreshes rotation, every recipe and the overall flag.
 */
package fabrica.game.hud.craft.model;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.Recipe;
import fabrica.game.LocalEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class CraftDna {

    public final Dna dna;
    public LocalEntity crafter;
    public float rotation;

    public final List<CraftRecipe> recipes = new ArrayList<>();
    /**
     * Orders by CraftRecipeType declaration order: Ingredients, GameCurrency, PremiumCurrency,
     * Marker. Collections.sort is stable, so recipes of one type keep their dna.recipes order.
     */
    private Comparator<CraftRecipe> comparator = new Comparator<CraftRecipe>() {
        @Override
        public int compare(CraftRecipe o1, CraftRecipe o2) {
            return o1.type.compareTo(o2.type);
        }
    };

    private boolean available;

    public CraftDna(Dna dna) {
        this.dna = dna;
    }

    public void addBuildRecipes() {
        // index advances for every recipe, kept or skipped, so recipeIndex is the recipe's
        // position in dna.recipes; a kept third recipe gets 2.
        byte index = 0;
        recipes.clear();

        for (Recipe recipe : dna.recipes) {
            // Build menu keeps recipes not hidden from it, with no crafter and no upgrade source.
            if (!recipe.ignoreOnbuildMenu && recipe.crafterDnaId == 0 && recipe.upgradeDnaId == 0) {
                recipes.add(new CraftRecipe(this, recipe, index));
            }
            index++;
        }

        // Sort
        Collections.sort(recipes, comparator);
    }

    public void addMarkerRecipes(LocalEntity crafter) {
        this.crafter = crafter;
        byte index = 0;
        recipes.clear();

        for (Recipe recipe : dna.recipes) {
            // The crafter is stored, but the filter keeps only recipes with no crafter at all.
            if (recipe.crafterDnaId == 0) {
                recipes.add(new CraftRecipe(this, recipe, index));
            }
            index++;
        }

        // Sort
        Collections.sort(recipes, comparator);
    }

    public void addMorphRecipes(LocalEntity crafter) {
        this.crafter = crafter;
        byte index = 0;
        recipes.clear();

        for (Recipe recipe : dna.recipes) {
            // addCraftRecipes uses the same crafter match with morphCrafter false, so the two
            // methods split one crafter's recipes between them.
            if (recipe.morphCrafter && recipe.crafterDnaId == crafter.dna.id) {
                recipes.add(new CraftRecipe(this, recipe, index));
            }
            index++;
        }

        // Sort
        Collections.sort(recipes, comparator);
    }

    public void addCraftRecipes(LocalEntity crafter) {
        this.crafter = crafter;
        byte index = 0;
        recipes.clear();

        for (Recipe recipe : dna.recipes) {
            if (!recipe.morphCrafter && recipe.crafterDnaId == crafter.dna.id) {
                recipes.add(new CraftRecipe(this, recipe, index));
            }
            index++;
        }

        // Sort
        Collections.sort(recipes, comparator);
    }

    public void addHandUpgradableRecipies(LocalEntity crafter, Set<Integer> personalItems) {
        this.crafter = crafter;
        byte index = 0;
        recipes.clear();

        for (Recipe recipe : dna.recipes) {
            // An upgrade recipe is listed only when its upgradeDnaId is among the player's
            // personal items and, as the server checks, the player is its crafter. An id of 0
            // means the recipe is not an upgrade.
            if (recipe.upgradeDnaId != 0 && recipe.crafterDnaId == crafter.dna.id && personalItems.contains(new Integer(recipe.upgradeDnaId))) {
                recipes.add(new CraftRecipe(this, recipe, index));
            }
            index++;
        }

        // Sort
        Collections.sort(recipes, comparator);
    }

    public void addAllRecipes() {
        // Unlike the other add methods this does not clear recipes, so new entries are appended
        // to, and sorted with, any already present.
        byte index = 0;

        for (Recipe recipe : dna.recipes) {
            recipes.add(new CraftRecipe(this, recipe, index));
            index++;
        }

        // Sort
        Collections.sort(recipes, comparator);
    }

    /**
     * available ends true when any recipe reports available, and stays false for an empty list.
     */
    public void update() {
        available = false;
        rotation = C.context.player.state.rotation;
        for (CraftRecipe recipe : recipes) {
            recipe.update();
            if (recipe.isAvailable()) {
                available = true;
            }
        }
    }

    public List<CraftRecipe> getRecipes() {
        return recipes;
    }

    public boolean isAvailable() {
        return available;
    }
}
