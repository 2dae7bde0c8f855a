/*
 * A shop entry built on ItemState that holds the chosen price tag, affordability and level flags,
 * and a picked amount. compareTo sorts entries by required level ascending, then by order, then by
 * category.
 */
package fabrica.game.hud.shop.model;

import fabrica.api.dna.Dna;
import fabrica.api.message.ItemState;

public class BuyableItem extends ItemState implements Comparable<BuyableItem> {

	private int amount;
	public boolean canAccumulate;
	public Dna dna;
	public boolean hasRequiredCredits;
	public boolean hasRequiredLevel;

	public byte priceTagIndex;

	@Override
	public int compareTo(BuyableItem o) {
		final int Before = -1, After = 1;

		if (dna.requiredLevel != o.dna.requiredLevel)
			return dna.requiredLevel >= o.dna.requiredLevel ? After : Before;

		if (dna.order < o.dna.order)
			return Before;

		if (dna.order > o.dna.order)
			return After;

		return dna.category.compareTo(o.dna.category);
	}

	public int getAmount() {
		return amount;
	}

	/**
	 * The amount is multiplied by the pack size of the first price tag, and a pack of 0 counts as
	 * 1. For example, amount 3 with pack 5 gives 15.
	 */
	public int getFinalAmount() {
		return amount * (dna.priceTags[0].pack != 0 ? dna.priceTags[0].pack : 1);
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
