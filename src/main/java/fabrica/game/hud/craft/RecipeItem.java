/*
 * Item-state entry for one craftable recipe, carrying the recipe, its DNA, the crafter's DNA,
 * level and credit flags, and the mode that decides how ItemCraftHud crafts it. Equality and
 * hashing extend the ItemState versions with the recipe, and the natural order sorts by required
 * level, then DNA order, then category.
 */
package fabrica.game.hud.craft;

import fabrica.api.dna.Dna;
import fabrica.api.dna.Recipe;
import fabrica.api.message.ItemState;

public class RecipeItem extends ItemState implements Comparable<RecipeItem> {

    public boolean canAccumulate;
    public Dna crafterDna;
    public short craftingAmount;
    /**
     * In ItemCraftHud, Drop is crafted by dragging the row, while other modes are crafted by
     * tapping the action button.
     */
    public CraftingMode craftingMode;
    public Dna dna;
    public boolean hasRequiredCredits;
    public boolean hasRequiredLevel;
    public long price;
    public Recipe recipe;
    public byte recipeIndex;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((this.recipe == null) ? 0 : this.recipe.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equal = true;
        if (this != obj) {
            if (!super.equals(obj)) {
                equal = false;
            } else if (this.getClass() != obj.getClass()) {
                equal = false;
            } else {
                final RecipeItem other = (RecipeItem) obj;
                if (this.recipe == null) {
                    if (other.recipe != null) {
                        equal = false;
                    }
                } else if (!this.recipe.equals(other.recipe)) {
                    equal = false;
                }
            }
        }
        return equal;
    }

    @Override
    public int compareTo(final RecipeItem o) {
        int result = -1;
        if (this.dna.requiredLevel != o.dna.requiredLevel) {
            if (this.dna.requiredLevel >= o.dna.requiredLevel) {
                result = 1;
            }
        } else if (this.dna.order < o.dna.order) {
            result = -1;
        } else if (this.dna.order <= o.dna.order) {
            result = this.dna.category.compareTo(o.dna.category);
        } else {
            result = 1;
        }
		return result;
    }

    public enum CraftingMode {
        Pick,
        Drop,
        Morph
    }
}
