/*
 * A registry that keeps at most one BuyableItemList per ItemFilter. getItemList returns null for a
 * filter that was never added, and addItemList throws instead of replacing an existing list.
 */
package fabrica.game.hud.shop.model;

import fabrica.game.hud.shop.model.BuyableItemList.ItemFilter;

import java.util.HashMap;
import java.util.Map;

public class ShopData {
	private Map<ItemFilter, BuyableItemList> itemListMap = new HashMap<BuyableItemList.ItemFilter, BuyableItemList>();

	public BuyableItemList getItemList(ItemFilter itemListKey){
		if (itemListMap.containsKey(itemListKey))
			return itemListMap.get(itemListKey);

		return null;
	}

	public void addItemList(ItemFilter itemListKey, BuyableItemList itemList) throws Exception{
		if (itemListMap.containsKey(itemListKey))
			throw new Exception(itemListKey + "item list has already been added!");

		itemListMap.put(itemListKey, itemList);
	}
}
