/*
 * Holds one equip slot's fixed number with its current item state and the Dna looked up from that
 * state's dnaId. setEmpty clears both fields.
 */
package fabrica.game.hud.inventory;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;

public class CharEquipSlot
{
	public Dna itemDna;
	public ItemState itemState;
	public final byte slot;
	
	
	public CharEquipSlot(byte slot)
	{
		this.slot = slot;
	}
	
	public void setEmpty()
	{
		itemState = null;
		itemDna = null;
	}
	
	public void setContent(ItemState itemState)
	{
		this.itemState = itemState;
		// itemState must be non-null here, since its dnaId is read.
		itemDna = DnaMap.get(itemState.dnaId);
	}
	
	public boolean isEnergyHolder()
	{
		return itemDna != null && itemDna.ammoDna > 0;
	}
}
