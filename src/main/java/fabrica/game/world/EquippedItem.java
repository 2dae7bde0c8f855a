/*
 * Bundles an item's Dna, entity state and item state so that Inventory can list the equipped items
 * that add defense.
 */
package fabrica.game.world;

import fabrica.api.dna.Dna;
import fabrica.api.message.EntityState;
import fabrica.api.message.ItemState;

public class EquippedItem {
	public final Dna dna;
	public final EntityState entityState;
	public final ItemState itemState;

	public EquippedItem (Dna dna, EntityState entityState, ItemState itemState) {
		this.dna = dna;
		this.entityState = entityState;
		this.itemState = itemState;
	}

}
