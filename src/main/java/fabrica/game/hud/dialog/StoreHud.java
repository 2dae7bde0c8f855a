/*
 * Builds a store dialog for one currency type, with title key and background chosen by whether the
 * type is GameCurrency or premium. The matching packs from the currency pack manager are copied
 * into a list and shown in a horizontal list view, one StoreItemHud per pack. Tapping an item logs
 * an analytics event with its product id and hands the pack to appEvents.onOpenPackStore. It then
 * hides this dialog by setting visible to false instead of calling close.
 */
package fabrica.game.hud.dialog;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.currency.PackType;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.i18n.Translate;

import java.util.ArrayList;

public class StoreHud extends DialogHud {
    private UIListView<PackType> packsView;

    public StoreHud (final CreditEnums.CurrencyType currencyType) {
        // The title key is built from the enum name, for example "Hud.Store.GameCurrency".
        super(Translate.translate("Hud.Store." + currencyType.name()),
                currencyType == CreditEnums.CurrencyType.GameCurrency ?
                        Assets.hud.dialogCoinStore :
                        Assets.hud.dialogGemStore);
        header.adjustToSmallHeader();
        width.set(1070);
        height.set(400);

        packsView = new UIListView<PackType>() {
            @Override
            protected UICollectionViewItem<PackType> createViewItem (final PackType item) {
                StoreItemHud viewItem = new StoreItemHud(currencyType);

                viewItem.listener = new UIListener() {
                    @Override
                    public void onTap (UIControl sender, float x, float y, int pointer) {
                        AnalyticsManager.event("UIC.StoreItemHud", 300, "item", item.productId);
                        C.appEvents.onOpenPackStore(item);
                        StoreHud.this.visible = false;
                    }
                };

                return viewItem;
            }
        };

        ArrayList<PackType> items = new ArrayList<>();
        // Any currency type other than GameCurrency lists the premium packs.
        if (currencyType == CreditEnums.CurrencyType.GameCurrency) {
            for (PackType pack : C.currencyPackManager.getGameCurrencyPacks()) {
                items.add(pack);
            }

        } else {
            for (PackType pack : C.currencyPackManager.getPremiumCurrencyPacks()) {
                items.add(pack);
            }
        }

        packsView.horizontal = true;
        packsView.spacing = 10;
        packsView.setItems(items);
        packsView.y.top(-10);
        packsView.x.center();

        body.add(packsView);
    }
}
