/*
 * Builds the shop entries that one entity offers, narrowed by an ItemFilter. updateItems clears
 * the shared list, rebuilds the priced entries from DnaMap, sorts them, then appends the sold
 * entries kept in soldItems. setEntity must be called first: with a null entity no price tag
 * matches, so only sold entries appear. Sold entries survive rebuilds until clearSoldItems is
 * called.
 */
package fabrica.game.hud.shop.model;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.PriceTag;
import fabrica.api.message.ItemState;
import fabrica.api.type.SpecialtyType;
import fabrica.game.LocalEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BuyableItemList {

	public static enum ItemFilter {
		None, Supplies, Warrior, Shooter, Scientist, Premium
	}

	private List<BuyableItem> items = new ArrayList<BuyableItem>();
	private ArrayList<BuyableItem> soldItems = new ArrayList<BuyableItem>();
	private LocalEntity entity = null;
	private ItemFilter filter;

	public BuyableItemList(ItemFilter filter) {
		this.filter = filter;
	}

	public List<BuyableItem> getItems() {
		return items;
	}

	public ItemFilter getFilter() {
		return filter;
	}

	public void setEntity(LocalEntity entity) {
		this.entity = entity;
	}

	/**
	 * The final order is affordable-level entries sorted, then level-locked entries sorted, then
	 * sold entries in the order they were added.
	 */
	public void updateItems() {
		items.clear();
		addBuyableItems();
		items.addAll(soldItems);
	}

	private void addBuyableItems() {
		long playerCredits = C.getGameCredits();
		LocalEntity player = C.context.player;

		HashMap<Dna, ItemState> itemMap = new HashMap<Dna, ItemState>();

		if (player.containerState != null) {
			for (int i = 0; i < player.containerState.size; i++) {
				ItemState item = player.containerState.items[i];
				Dna itemDna = DnaMap.get(item.dnaId);

				if (itemMap.containsKey(itemDna)) {
					ItemState state = itemMap.get(itemDna);
					state.amount = (short)(state.amount + item.amount);
				} else {
					ItemState copyItem = new ItemState();
					copyItem.copyFrom(item);
					itemMap.put(itemDna, copyItem);
				}
			}
		}

		ArrayList<BuyableItem> buyableItems = new ArrayList<BuyableItem>();
		ArrayList<BuyableItem> unavailableItems = new ArrayList<BuyableItem>();

		boolean isSecureItemsAllowed = C.context.channelState.allowSecureItems;

		for (Dna dna : DnaMap.getDnasWithPriceTags()) {
			// Secure items are dropped unless the current channel allows them.
			if (dna.security != 0 && !isSecureItemsAllowed)
				continue;

			if (filter == ItemFilter.Warrior && dna.specialty != SpecialtyType.Warrior)
				continue;

			if (filter == ItemFilter.Shooter && dna.specialty != SpecialtyType.Shooter)
				continue;

			if (filter == ItemFilter.Scientist && dna.specialty != SpecialtyType.Scientist)
				continue;

			// Supplies keeps only items with no specialty, while None applies no specialty or
			// premium check. Premium looks only at the first price tag's premium price.
			if (filter == ItemFilter.Supplies && dna.specialty != SpecialtyType.None)
				continue;

			if (filter == ItemFilter.Premium && dna.priceTags[0].premiumPrice == 0)
				continue;

			// Each usable price tag becomes its own entry, so one item can appear several times. A
			// tag with neither a positive game price nor a positive premium price is skipped.
			for (int priceTagIndex = 0; priceTagIndex < dna.priceTags.length; priceTagIndex++) {
				PriceTag priceTag = dna.priceTags[priceTagIndex];

				if (priceTag.price <= 0 && priceTag.premiumPrice <= 0)
					continue;

				// A seller id of 0 means the tag is offered only when the viewed entity is the
				// player. Otherwise the entity's dna id must equal the seller id; for example,
				// seller 7 matches an entity whose dna id is 7.
				if (entity != null && (priceTag.sellerDnaId == 0 ? (player == entity) : (priceTag.sellerDnaId == entity.dna.id))) {
					BuyableItem item = new BuyableItem();

					item.quality  = dna.spawnQuality;
					item.dnaId = dna.id;
					item.dna = dna;
					item.priceTagIndex = (byte)priceTagIndex;
					// Only the game price is compared with game credits; premium credits are not
					// considered here.
					item.hasRequiredCredits = priceTag.price <= playerCredits;
					item.hasRequiredLevel = player.hasRequiredLevel(item.dna);
					item.canAccumulate = true;
					// The amount starts at 1 for every rebuilt entry.
					item.setAmount(1);

					if (item.hasRequiredLevel)
						buyableItems.add(item);
					else
						unavailableItems.add(item);
				}
			}
		}

		if (buyableItems.size() > 0 || unavailableItems.size() > 0) {
			Collections.sort(buyableItems);
			Collections.sort(unavailableItems);

			items.addAll(buyableItems);
			items.addAll(unavailableItems);
		}
	}

	/**
	 * A sold entry gets the item's dna, the amount sold and the flag marking its level as met, and
	 * the whole list is rebuilt at once.
	 */
	public void addSoldItem(ItemState soldItem, byte amount) {
		BuyableItem item = new BuyableItem();
		item.dna = DnaMap.get(soldItem.dnaId);
		item.hasRequiredCredits = false;
		item.hasRequiredLevel = true;
		item.setAmount(amount);
		soldItems.add(item);

		updateItems();
	}
	
	/**
	 * The visible list is not rebuilt here, so sold entries stay in items until the next
	 * updateItems.
	 */
	public void clearSoldItems() {
		soldItems.clear();
	}
}
