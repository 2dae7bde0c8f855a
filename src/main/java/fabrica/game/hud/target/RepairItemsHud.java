/*
 * Shows a scrollable list of the player's backpack items that can be repaired, with one
 * ItemRepairHud row per item. onEntityChanged resets the scroll position for a new entity and
 * rebuilds the list. onPlayerContentChanged rebuilds it without resetting. The list is always
 * rebuilt from the player's container, whatever the entity, and is filled only while the entity is
 * the player.
 */
package fabrica.game.hud.target;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ContainerState;
import fabrica.api.message.ItemState;
import fabrica.api.type.EquipType;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIScrollView;
import fabrica.game.LocalEntity;
import fabrica.game.hud.item.ImprovingItem;
import fabrica.game.hud.item.ItemRepairHud;

import java.util.ArrayList;
import java.util.Collections;

public class RepairItemsHud extends UIGroup
{
    public LocalEntity entity;
    private final ArrayList<ImprovingItem> items;
    private UIListView<ImprovingItem> view;
    private final UIScrollView scrollView;

    public RepairItemsHud()
    {
        items = new ArrayList<ImprovingItem>();
        view = new UIListView<ImprovingItem>() {
            @Override
            protected UICollectionViewItem<ImprovingItem> createViewItem(ImprovingItem item) {
                // Every row is built with a reference to this HUD; the item argument is not used
                // here.
                return new ItemRepairHud(RepairItemsHud.this);
            }
        };

        scrollView = add(new UIScrollView(view));
        scrollView.margin(5);
    }

    public void onEntityChanged(LocalEntity entity) {
        // The entities are compared by reference, so refreshing the same entity keeps its scroll
        // position.
        if (this.entity != entity) {
            scrollView.scrollToVertically(0);
        }
        this.entity = entity;

        if (entity != null) {
            updateItems();
        }
    }

    public void onPlayerContentChanged() {
        updateItems();
    }

    public void updateItems()
    {
        // The list width is synced to this group before the new items are set.
        view.width.set(this.width.value);
        items.clear();
        addImprovableItems();
        view.setItems(items);
    }

    private void addImprovableItems()
    {
        ContainerState containerState = C.context.player.containerState;

        ArrayList<ImprovingItem> improvableItems = new ArrayList<ImprovingItem>();

        for (int i = 0; i < containerState.size; i++)
        {
            ItemState item = containerState.items[i];
            Dna itemDna = DnaMap.get(item.dnaId);
            // The player check runs for each item, so if entity is not the player, no item passes
            // and the list stays empty. An item is kept only if it is equippable and has a
            // positive repairPrice.
            if (itemDna.equip != EquipType.None && itemDna.repairPrice > 0 && entity == C.context.player)
            {
                ImprovingItem improvingItem = new ImprovingItem();
                // The threshold is 0.95: an item at quality 0.96 is listed with canImprove false,
                // and one at 0.5 gets true.
                improvingItem.canImprove = item.quality < 0.95F;
                improvingItem.copyFrom(item);
                improvableItems.add(improvingItem);
            }
        }
        // Items are sorted by ImprovingItem's natural ordering before they are appended to the
        // shared list.
        Collections.sort(improvableItems);
        this.items.addAll(improvableItems);
    }
}
