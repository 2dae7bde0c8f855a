/*
 * A store button for one currency pack: a panel with the pack icon and credit amount, above a
 * price tag. The constructor only lays out the controls. init takes the pack to show, picks its
 * icon by pack index, and sets the texts, visibility and enabled state. Free packs depend on
 * whether a video ad is ready. Paid packs show their credits in the currency style given to the
 * constructor and a price string from appEvents.
 */
package fabrica.game.hud.dialog;

import fabrica.C;
import fabrica.api.currency.PackType;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.game.hud.control.PriceLabel;
import fabrica.i18n.Translate;
import fabrica.video.VideoAdManager;

public class StoreItemHud extends UICollectionViewItemButton<PackType> {
    final UIImage icon;
    final PriceLabel creditLabel;
    /**
     * Stored at construction so init can choose between game and premium price formatting.
     */
    private CreditEnums.CurrencyType currencyType;
    private UIImage iconPanel;
    private final UILabel priceLabel;

    public StoreItemHud(CreditEnums.CurrencyType currencyType) {
        super(Assets.hud.buttonStoreUp, Assets.hud.buttonStoreDown);
        this.currencyType = currencyType;
        height.set(0.95f, (byte) 1);
        width.set(200);

        iconPanel = add(new UIImage(Assets.hud.panelStoreIcon));
        iconPanel.x.center();
        iconPanel.y.top(20);
        iconPanel.setSize(150, 200);

        icon = iconPanel.add(new UIImage());
        icon.setSize(120,120);
        icon.x.center();
        icon.y.center();

        creditLabel = iconPanel.add(new PriceLabel());
        creditLabel.x.center();
        creditLabel.y.bottom(10);

        // price group with background and label
        UIGroup priceGroup = add(new UIGroup());
        UIImage priceGroupBg = priceGroup.add(new UIImage(Assets.hud.panelStorePrice));
        priceGroupBg.color(70, 255, 50);
        priceLabel = priceGroup.add(new UILabel(Translate.translate("Store.Buy"), Assets.font.normal, true));
        priceGroup.add(priceLabel);
        priceGroup.setSize(230, 50);
        priceGroup.width.set(120);
        priceGroup.x.center();
        priceGroup.y.bottom(-10);
    }

    @Override
    public void init(UICollectionView<PackType> owner, PackType item) {
        super.init(owner, item);

        // item.index selects the icon from packIcons, so it must be a valid index there.
        icon.drawable = Assets.hud.packIcons.get(item.index);

        if (item.isFreePack) {
            // A free pack can be tapped only while a video ad is ready; when it can't, it fades to
            // 0.2 opacity and its credit label is hidden.
            enabled = VideoAdManager.isReady().isReady;
            opacity = enabled? 1: 0.2f;
            priceLabel.setText(Translate.translate("Store.EarnCredits"));
            creditLabel.visible = false;
        } else {
            creditLabel.visible = true;
            // Any currency type other than GameCurrency formats the credits as a premium price.
            if (currencyType == CreditEnums.CurrencyType.GameCurrency) {
                creditLabel.setGamePrice(item.credits);
            } else {
                creditLabel.setPremiumPrice(item.credits);
            }

            String price = C.appEvents.onRequestPackPrice(item);
            // A null price means no price is available for the pack, so the button shows the
            // unavailable text at 0.7 opacity and stays enabled only when C.debug is set.
            if (price != null) {
                priceLabel.setText(price);
                enabled = true;
            } else {
                opacity = 0.7f;
                enabled = C.debug;
                priceLabel.setText(Translate.translate("Store.Unavailable"));
            }
        }

        // Relayout is requested because label texts and visibility may have changed size.
        invalidate();
    }
}
