/*
 * Orders item states by ascending quality, so sorting puts the lowest quality first.
 */
package fabrica.game.hud.item;

import fabrica.api.message.ItemState;

public class SellingItem extends ItemState implements Comparable<SellingItem> {

    @Override
    public int compareTo(SellingItem o) {
        return quality < o.quality ? -1 : quality > o.quality ? 1 : 0;
    }
}
