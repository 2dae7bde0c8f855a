/*
 * Models one grid cell: an item stack with its dna, or an empty or disabled filler, plus the
 * amount the player has picked and a cooldown countdown. ContainerHud creates and reuses these
 * objects, and ContainerSlotButton reads and changes them.
 */
package fabrica.game.hud.inventory;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.g2d.UIControl;

public class ContainerSlot {
    public boolean enabled;
    public ItemState itemState;
    public Dna itemDna;
    public float cooldownTimer;
    
    public int selectedAmount;
    /**
     * Set by the button that last rendered this slot, so the action button can run in that
     * control's context.
     */
    public transient UIControl associatedControl;
    
    public void setEmpty() {
        enabled = true;
        itemState = null;
        itemDna = null;
        selectedAmount = 0;
    }
    
    public void setDisabled() {
        enabled = false;
        itemDna = null;
        itemState = null;
        selectedAmount = 0;
    }
    
    public void setContent(ItemState itemState) {
        this.itemState = itemState;
        this.enabled = true;
        this.itemDna = DnaMap.get(itemState.dnaId);
        this.cooldownTimer = 0;
        
        // Keeps a carried-over pick valid after the stack shrank: 5 picked of a stack now holding
        // 3 becomes 3.
        if(this.selectedAmount > itemState.amount) {
            this.selectedAmount = itemState.amount;
        }
    }
    
    public boolean contains(ItemState item) {
        // Identity is by firstEntityId, not by object or dna.
        return itemState != null && itemState.firstEntityId == item.firstEntityId;
    }

    public boolean containsDna(short dnaId) {
        return itemDna != null && itemDna.id == dnaId;
    }

    public boolean isEnergyHolder() {
        return itemDna != null && itemDna.ammoDna > 0;
    }
}
