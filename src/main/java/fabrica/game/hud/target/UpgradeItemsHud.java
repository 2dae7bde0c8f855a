/*
 * Scrollable list of items the player can upgrade by hand, rebuilt from the player's container
 * whenever the selection or the player's content changes. updateItems matches the list view's
 * width to this group's width and refills the shared items list: quest-highlighted entries first,
 * then available ones, then unavailable ones, each group sorted by dna order. Each row is an
 * ItemUpgradeHud that holds a reference back to this hud.
 */
package fabrica.game.hud.target;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ContainerState;
import fabrica.api.message.ItemState;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIScrollView;
import fabrica.game.LocalEntity;
import fabrica.game.hud.craft.model.CraftDna;
import fabrica.game.hud.item.ItemUpgradeHud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class UpgradeItemsHud extends UIGroup {
	public LocalEntity entity;

	/**
	 * Sorts by ascending dna order. Collections.sort is stable, so entries with equal order keep
	 * the order in which the recipes were visited.
	 */
	private Comparator<CraftDna> comparator = new Comparator<CraftDna>() {
        @Override
        public int compare(CraftDna o1, CraftDna o2) {
            return o1.dna.order == o2.dna.order ? 0 : o1.dna.order < o2.dna.order ? -1 : 1;
        }
    };

	private final ArrayList<CraftDna> items = new ArrayList<CraftDna>();
    private UIListView<CraftDna> view = new UIListView<CraftDna>() {
        @Override
        protected UICollectionViewItem<CraftDna> createViewItem(CraftDna craftDna) {
            return new ItemUpgradeHud(UpgradeItemsHud.this);
        }
    };
    private final UIScrollView scrollView;

	public UpgradeItemsHud() {
        scrollView = add(new UIScrollView(view));
        scrollView.margin(5f);
	}
	
	public void onEntityChanged(LocalEntity entity) {
        // Scroll resets only for a different entity, so refreshing the same one keeps the scroll
        // position.
        if (this.entity != entity) {
            scrollView.scrollToVertically(0f);
        }

        this.entity = entity;

        // A null entity leaves the previous list in place.
        if (entity != null) {
            updateItems();
        }
	}

    public void onPlayerContentChanged() {
        updateItems();
    }

    public void updateItems() {
        this.view.width.set(width.value);

        items.clear();
        addUpgradableItems();

        view.setItems(items);
    }

    private void addUpgradableItems() {
        ContainerState containerState = C.context.player.containerState;
        new ArrayList<>();
        items.clear();

        ArrayList<CraftDna> highlightItems = new ArrayList<CraftDna>();
        ArrayList<CraftDna> availableItems = new ArrayList<CraftDna>();
        ArrayList<CraftDna> unavailableItems = new ArrayList<CraftDna>();

        Set<Integer> personalItems = new HashSet<Integer>();
        // Only dna ids are kept, so several stacks of one type count once.
        for(int i = 0; i < containerState.size; i++) {
            ItemState item = containerState.items[i];
            personalItems.add(new Integer(item.dnaId));
        }

        boolean isSecureItemsAllowed = C.context.channelState.allowSecureItems;
        for(Dna recipeDna : DnaMap.getDnasWithRecipes()) {
            // Recipes with nonzero security are skipped unless the channel allows secure items.
            if(recipeDna.security != 0 && !isSecureItemsAllowed) {
                continue;
            }

            CraftDna craftDna = new CraftDna(recipeDna);
            craftDna.addHandUpgradableRecipies(C.context.player, personalItems);
            // Only dnas that gained at least one hand-upgrade recipe are listed; update runs
            // before isAvailable is read.
            if(craftDna.getRecipes().size() > 0) {
                craftDna.update();
                if (C.quests.isDnaHighlighted(craftDna.dna)) {
                    highlightItems.add(craftDna);
                } else if (craftDna.isAvailable()) {
                    availableItems.add(craftDna);
                } else {
                    unavailableItems.add(craftDna);
                }
            }
        }

        Collections.sort(highlightItems, comparator);
        Collections.sort(availableItems, comparator);
        Collections.sort(unavailableItems, comparator);

        items.addAll(highlightItems);
        items.addAll(availableItems);
        items.addAll(unavailableItems);
    }
}
