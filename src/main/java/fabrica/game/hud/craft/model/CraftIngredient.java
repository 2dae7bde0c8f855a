/*
 * Holds one ingredient's required amount and the count CraftRecipe.update last found; a zero
 * requirement is met only when at least one is held.
 */
package fabrica.game.hud.craft.model;

import fabrica.api.dna.Dna;

public class CraftIngredient {

    public final Dna dna;
    public final int amountRequired;
    public int amountAvailable;

    public CraftIngredient(int amountRequired, Dna dna) {
        this.amountRequired = amountRequired;
        this.dna = dna;
    }

    public boolean isAvailable() {
        return (amountRequired == 0 && amountAvailable <= 0) ? false : (amountAvailable >= amountRequired);
    }
}
