/*
 * Dialog that lists the morph recipes available for one selected entity as a horizontal,
 * scrollable row of MorphListCard cards. setEntity() stores the entity; when it differs from the
 * previous one, the list is rebuilt from every DNA that has recipes, and otherwise the existing
 * cards are only redrawn. updateItems() creates one CraftDna per applicable recipe and fits the
 * dialog width to the card count. It closes the dialog when nothing applies, and open() applies
 * the current entity again and scrolls back to the start.
 */
package fabrica.game.hud.craft;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIScrollView;
import fabrica.game.LocalEntity;
import fabrica.game.hud.craft.model.CraftDna;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;

import java.util.ArrayList;

public class MorphHud extends DialogHud {

    private static final int HEIGHT = 500;
    private static final int WIDTH = 950;
    public LocalEntity entity;
    private final ArrayList<CraftDna> items;
    private final UIScrollView scrollView;
    private UIListView<CraftDna> view;

    public MorphHud() {
        super("", Assets.hud.dialogBuild);
        this.width.set(950.0f);                 // 总长度
        this.height.set(500.0f);                //整体高度
        this.items = new ArrayList<CraftDna>();
        // Every card is 250 wide and 380 high, matching the view height and the 250 per card used
        // for the width in updateItems.
        this.view = new UIListView<CraftDna>() {
            protected UICollectionViewItem<CraftDna> createViewItem(final CraftDna item) {
                return new MorphListCard(250.0f, 380.0f);
            }
        };
        this.view.horizontal = true;
        this.view.height.set(380.0f);
        this.scrollView = this.body.add(new UIScrollView(this.view));
        this.scrollView.horizontalScroll = true;
        this.scrollView.verticalScroll = false;
        this.scrollView.margin(20.0f);
    }

    public void setEntity(final LocalEntity entity) {
        // Reference comparison: passing the same entity again redraws the cards without rebuilding
        // them. A null entity is stored, but nothing is redrawn for it.
        final boolean entityChanged = this.entity != entity;
        this.entity = entity;
        if (entity != null) {
            this.header.setIcon(entity);
            this.header.setTitle(Translate.translate("Hud.Shop.Upgrade"));
            this.setBackground(entity);
            this.refresh(entityChanged);
        }
    }

    private void refresh(final boolean updateItems) {
        if (updateItems) {
            this.scrollView.scrollToHorizontally(0.0f);
            this.updateItems();
        } else {
            C.quests.clearHightlightEffect();
            this.view.refreshContent();
        }
    }

    public void onEntityContentChanged() {
        this.updateItems();
        if (this.entity != null) {
            this.setBackground(this.entity);
        }
    }

    public void onEntityItemChanged() {
        C.quests.clearHightlightEffect();
        this.view.refreshContent();
    }

    public void updateItems() {
        C.quests.clearHightlightEffect();
        this.items.clear();
        if (this.entity != null) {
            final boolean isSecureItemsAllowed = C.context.channelState.allowSecureItems;
            for (Dna recipeDna : DnaMap.getDnasWithRecipes()) {
                // DNAs with a nonzero security value are skipped unless the channel allows secure
                // items.
                if (recipeDna.security != 0 && !isSecureItemsAllowed) {
                    continue;
                }
                CraftDna craftDna = new CraftDna(recipeDna);
                // Collects the morph recipes usable on this entity; DNAs with none are skipped.
                craftDna.addMorphRecipes(this.entity);
                if (craftDna.getRecipes().size() <= 0) {
                    continue;
                }

                // 每个配方单独生成一个条目
                for (final CraftRecipe recipe : craftDna.getRecipes()) {
                    CraftDna craftDnaForRecipe = new CraftDna(recipeDna);
                    craftDnaForRecipe.crafter = this.entity;
                    craftDnaForRecipe.recipes.add(recipe);
                    craftDnaForRecipe.update();
                    this.items.add(craftDnaForRecipe);
                }
            }
            if (this.items.size() > 0) {
                this.view.setItems(this.items);
                // Width is 250 per card plus 60, capped at 950: 2 cards give 560, and 4 or more
                // give 950, since 4 would need 1060.
                this.width.set((float) Math.min(950, this.items.size() * 250 + 60));
                this.invalidate();
            } else {
                // With no applicable recipe the dialog closes instead of showing an empty list.
                this.close();
            }
        }
    }

    @Override
    public void open() {
        super.open();
        if (this.entity != null) {
            // The entity is unchanged here, so setEntity takes the redraw-only path rather than a
            // rebuild.
            this.setEntity(this.entity);
        }
        this.scrollView.scrollToHorizontally(0.0f);
    }

    public LocalEntity getEntity() {
        return this.entity;
    }
}
