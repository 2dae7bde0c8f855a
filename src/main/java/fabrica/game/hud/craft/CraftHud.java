/*
 * Shows, as horizontally scrolling cards, the items a chosen entity can craft. setEntity stores
 * the entity, sets the header icon, title and background, then either rebuilds the card list (when
 * a different entity is passed) or only redraws the existing cards. updateItems makes a CraftDna
 * for each Dna that has recipes and keeps those with at least one recipe usable with this entity.
 * It groups them as quest-highlighted first, then available, then unavailable, each group sorted
 * by dna order, and closes the dialog when nothing is left.
 */
package fabrica.game.hud.craft;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.EntityType;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIScrollView;
import fabrica.game.LocalEntity;
import fabrica.game.hud.craft.model.CraftDna;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CraftHud extends DialogHud {

  private static final int HEIGHT = 500;
  private static final int WIDTH = 950;

  public LocalEntity entity;

  /**
   * Sorts by dna.order ascending; equal orders compare as 0, and since Collections.sort is stable
   * they keep the order DnaMap returned them in.
   */
  private Comparator<CraftDna> comparator = new Comparator<CraftDna>() {
    @Override
    public int compare(CraftDna o1, CraftDna o2) {
      return o1.dna.order == o2.dna.order ? 0 : o1.dna.order < o2.dna.order ? -1 : 1;
    }
  };

  /**
   * Backing list given to the list view; updateItems clears and refills this same instance.
   */
  private final ArrayList<CraftDna> items;

  private UIListView<CraftDna> view;
  private final UIScrollView scrollView;

  public CraftHud() {
    super(Translate.translate("Hud.Crafts"), Assets.hud.dialogBuild);
    width.set(WIDTH);
    height.set(HEIGHT);

    items = new ArrayList<>();

    // Cards are 250 wide, matching the per-item 250 used to size the dialog in updateItems.
    view = new UIListView<CraftDna>() {
      @Override
      protected UICollectionViewItem<CraftDna> createViewItem(CraftDna item) {
        return new CraftListCard(250, 380);
      }
    };
    view.horizontal = true;
    view.height.set(380);
    scrollView = body.add(new UIScrollView(view));
    scrollView.horizontalScroll = true;
    scrollView.verticalScroll = false;
    scrollView.margin(20);
  }

  /**
   * requiredUpdate is true only when a different entity (by reference) is passed, so passing the
   * same entity again just redraws the cards. A null entity is stored but leaves header,
   * background and list as they were.
   */
  public void setEntity(LocalEntity entity) {
    boolean requiredUpdate;
    if (this.entity != entity) {
      requiredUpdate = true;
    } else {
      requiredUpdate = false;
    }
    this.entity = entity;

    if (entity != null) {
      header.setIcon(entity);

      if (EntityType.isPlayer(entity.state.entityType)) {
        header.setTitle(Translate.translate("Hud.Crafts.Player"));
      } else {
        header.setTitle(Translate.translateFormat("Hud.Crafts", entity.name));
      }
      setBackground(entity);
      refresh(requiredUpdate);
    }
  }

  private void refresh(boolean updateItems) {
    if (updateItems) {
      // A rebuilt list starts scrolled back to its first card.
      scrollView.scrollToHorizontally(0f);
      updateItems();
    } else {
      // Highlight effects are cleared here; cards apply them again in their own refresh.
      C.quests.clearHightlightEffect();
      view.refreshContent();
    }
  }

  /**
   * Unlike setEntity with the same entity, this always rebuilds the list.
   */
  public void onEntityContentChanged() {
    updateItems();
    if (entity != null) {
      setBackground(entity);
    }
  }

  /**
   * Redraws the existing cards without rebuilding the list.
   */
  public void onEntityItemChanged() {
    C.quests.clearHightlightEffect();
    view.refreshContent();
  }

  public void updateItems() {
    C.quests.clearHightlightEffect();
    items.clear();
    if (entity != null) {
      items.clear();

      ArrayList<CraftDna> highlightItems = new ArrayList<>();
      ArrayList<CraftDna> availableItems = new ArrayList<>();
      ArrayList<CraftDna> unavailableItems = new ArrayList<>();

      // Dnas with a non-zero security value are skipped unless the channel allows secure items.
      boolean isSecureItemsAllowed = C.context.channelState.allowSecureItems;

      for (Dna recipeDna : DnaMap.getDnasWithRecipes()) {

        if (recipeDna.security != 0 && !isSecureItemsAllowed) continue;

        CraftDna craftDna = new CraftDna(recipeDna);
        // Dnas that end up with no recipe for this entity are dropped from the list.
        craftDna.addCraftRecipes(entity);

        if (craftDna.getRecipes().size() > 0) {
          craftDna.update();

          // Quest-highlighted dnas go first whether or not they can be crafted now.
          if (C.quests.isDnaHighlighted(craftDna.dna)) {
            highlightItems.add(craftDna);
          } else {
            if (craftDna.isAvailable()) {
              availableItems.add(craftDna);
            } else {
              unavailableItems.add(craftDna);
            }
          }
        }
      }

      Collections.sort(highlightItems, comparator);
      Collections.sort(availableItems, comparator);
      Collections.sort(unavailableItems, comparator);

      items.addAll(highlightItems);
      items.addAll(availableItems);
      items.addAll(unavailableItems);

      if(items.size() > 0){
        view.setItems(items);
        // Two items give 2 * 250 + 60 = 560; four give 1060, which is capped at 950 and the rest
        // scrolls.
        width.set(Math.min(WIDTH, items.size() * 250 + 60));
        invalidate();
      } else {
        // An entity with nothing craftable closes the dialog instead of showing an empty list.
        close();
      }
    }
  }

  @Override
  public void open() {
    super.open();
    scrollView.scrollToHorizontally(0f);
    if (entity != null) {
      // The entity is unchanged here, so requiredUpdate is false and this only redraws the cards;
      // it does not rebuild the list.
      setEntity(entity);
    }
  }

  public LocalEntity getEntity() {
    return entity;
  }
}
