/*
 * Collection item button with slot drawables that can be switched between the slot look and the
 * action look.
 */
package fabrica.game.hud.control;

import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItemButton;

public class SlotButton<T> extends UICollectionViewItemButton<T> {
    public SlotButton () {
        super(Assets.hud.slot, Assets.hud.slotActionDown);

        checkedUpDrawable = Assets.hud.slotHighlight;
        checkedDownDrawable = Assets.hud.slotHighlightDown;
    }

    /**
     * Only the region drawables are reset here; the checked drawables keep whatever asActionButton
     * last set.
     */
    public void asSlotButton() {
        this.regionUpDrawable = Assets.hud.slot;
        this.regionDownDrawable = Assets.hud.slotActionDown;
    }

    public void asActionButton() {
        this.regionUpDrawable = Assets.hud.slotActionUp;
        this.regionDownDrawable = Assets.hud.slotActionDown;

        checkedUpDrawable = Assets.hud.slotActionUp;
        checkedDownDrawable = Assets.hud.slotActionDown;
    }
}
