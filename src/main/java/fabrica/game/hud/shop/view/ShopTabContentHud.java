/*
 * Builds the contents of one shop tab, which holds a buy action button, a panel of text for when
 * no action is available, and a BuyItemsHud grid limited to one item filter. The button and the
 * panel are handed to the grid, which uses them for its actions. onPlayerContentChanged fetches
 * the current player on each call and passes it to the grid.
 */
package fabrica.game.hud.shop.view;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.game.hud.shop.model.BuyableItemList;
import fabrica.i18n.Translate;

public class ShopTabContentHud extends UIGroup {
    private BuyItemsHud contentPanel;

    public ShopTabContentHud(float width, int columns, BuyableItemList.ItemFilter filter) {
        // Buy action button
        BuyActionButton buyActionButton = new BuyActionButton();
        buyActionButton.margin(10);
        buyActionButton.height.set(100);
        add(buyActionButton);

        // Warrior, Shooter and Scientist get a class info text formatted with the value 50; every
        // other filter shows the generic no-action text.
        String noActionText = Translate.translate("Hud.Action.None");
        if (filter == BuyableItemList.ItemFilter.Warrior) {
            noActionText = Translate.translateFormat("Hud.Shop.Warrior.Info", 50f);
        } else if (filter == BuyableItemList.ItemFilter.Shooter) {
            noActionText = Translate.translateFormat("Hud.Shop.Shooter.Info", 50f);
        } else if (filter == BuyableItemList.ItemFilter.Scientist) {
            noActionText = Translate.translateFormat("Hud.Shop.Scientist.Info", 50f);
        }
        UIImage noActionPanel = new UIImage();
        noActionPanel.height.set(75);
        // Pinned to the bottom, under the item grid.
        noActionPanel.y.bottom(0);
        noActionPanel.add(new UILabel(noActionText, Assets.font.light, true));
        add(noActionPanel);

        // Content
        contentPanel = new BuyItemsHud(width, columns, filter);
        contentPanel.setActionButton(buyActionButton);
        contentPanel.setNoActionPanel(noActionPanel);
        // The 100 bottom margin matches the height set on the buy action button.
        contentPanel.marginBottom = 100;
        add(contentPanel);
    }

    public void onPlayerContentChanged() {
        // The player is looked up on every call rather than stored, so the grid always reflects
        // the current player.
        contentPanel.onEntityChanged(C.context.player);
    }
}
