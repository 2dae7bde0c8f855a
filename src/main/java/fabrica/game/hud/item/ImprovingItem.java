/*
 * Item state with a canImprove flag, ordered by ascending quality; equal qualities compare as
 * equal.
 */
package fabrica.game.hud.item;

import fabrica.api.message.ItemState;

public class ImprovingItem extends ItemState implements Comparable<ImprovingItem> {
    public boolean canImprove;

    @Override
    public int compareTo(ImprovingItem o) {
        return quality < o.quality ? -1 : quality > o.quality ? 1 : 0;
    }
}
