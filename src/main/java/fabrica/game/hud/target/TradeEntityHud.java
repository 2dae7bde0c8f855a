/*
 * Dialog that lists a selected entity's buyable items and sells items dropped onto it. The
 * constructor connects a BuyItemsHud to an action button and to a no-action panel that share the
 * same 75-high strip at the bottom. onEntityChanged updates the header and the list, open places
 * the dialog and refreshes the content, and close clears the record of items sold since opening. A
 * dropped item with event code 14 sends a Sell message naming the current entity as buyer, and the
 * sale is recorded in the list.
 */
package fabrica.game.hud.target;

import com.badlogic.gdx.Gdx;
import fabrica.C;
import fabrica.api.action.Sell;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;
import fabrica.game.hud.Dragging;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.game.hud.shop.model.BuyableItem;
import fabrica.game.hud.shop.view.BuyActionButton;
import fabrica.game.hud.shop.view.BuyItemsHud;
import fabrica.i18n.Translate;

public class TradeEntityHud extends DialogHud {
    private BuyItemsHud containerHud;
    private BuyActionButton itemActionButton;
    private LocalEntity entity;

    public TradeEntityHud() {
        super(Translate.translate("Hud.Viewing"));

        height.set(620f);
        width.set(460f);
        x.center();

        UIGroup containerGroup = body.add(new UIGroup());
        containerGroup.margin(15f);

        itemActionButton = new BuyActionButton();
        itemActionButton.height.set(75f);
        itemActionButton.y.bottom(0f);
        containerGroup.add(itemActionButton);

        UIImage noActionPanel = new UIImage();
        noActionPanel.height.set(75f);
        noActionPanel.y.bottom(0f);
        noActionPanel.add(new UILabel(Translate.translate("Hud.Action.None"), Assets.font.light, true));
        containerGroup.add(noActionPanel);

        containerHud = containerGroup.add(new BuyItemsHud());
        // Leaves room for the 75-high bottom strip plus a 10 gap.
        containerHud.marginBottom = 85f;
        containerHud.setActionButton(itemActionButton);
        containerHud.setNoActionPanel(noActionPanel);
        containerHud.allowDrop = true;
        containerHud.listener = new UIListener() {
            @Override
            public void onDrop(UIControl draggable, float x, float y, int pointer) {
                if (draggable instanceof Dragging) {
                    Dragging dragging = (Dragging) draggable;
                    Object content = dragging.content;
                    if(content instanceof ItemState) {
                        ItemState droppingItem = (ItemState) content;

                        if(dragging.event == 14) {
                            Sell sell = new Sell();
                            sell.amount = dragging.amount;
                            sell.itemId = droppingItem.firstEntityId;
                            sell.dnaId = droppingItem.dnaId;
                            sell.buyerId = entity.id;
                            C.session.send((byte) 37, sell);
                            containerHud.addSoldItem(droppingItem, sell.amount);
                        }
                    }
                }
            }
        };
    }
    
    /**
     * A null entity closes the dialog only if it is showing.
     */
    public void onEntityChanged(LocalEntity entity) {
    	this.entity = entity;

        if (entity != null) {
            header.setIcon(entity);
            header.setTitle(entity.getDisplayName());
            containerHud.onEntityChanged(entity);
            invalidate();
        } else if (visible) {
            close();
        }
    }

    @Override
    public void open() {
        // The right offset is half the unscaled HUD width minus the dialog width; a HUD 1200 wide
        // at invScale 1 gives 600 - 460 = 140.
        float center = (C.gameHud.getActualWidth() * resolution.invScale) / 2f;
        x.right(center - width.value);
        super.open();
        containerHud.refreshContent();
    }

    public void onPlayerContentChanged() {
        if (visible) {
            containerHud.updateItems();
            containerHud.onSelectedActionsChanged();
        }
    }

    public void onSidebarChanged() {
        // Waits 100 ms on a background thread, then repositions on the render thread through
        // postRunnable, animating over 0.1 s; widgets are touched only inside the posted runnable.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                }
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        float center = (C.gameHud.getActualWidth() * resolution.invScale) / 2f;
                        x.right(center - width.value);
                        animate(0.1f);
                    }
                });
            }
        }.start();
    }

    /**
     * Selects the item first, because the fast action works on the list's current selection.
     */
    public void executeAction(BuyableItem item) {
        containerHud.setSelected(item);
        containerHud.onFastAction();
    }

    public BuyItemsHud getContainerHud() {
        return containerHud;
    }

    public BuyActionButton getItemActionButton() {
        return itemActionButton;
    }

    @Override
    public void close() {
        containerHud.clearSoldItems();
        super.close();
    }
}
