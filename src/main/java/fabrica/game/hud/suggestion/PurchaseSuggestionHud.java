/*
 * Slides a panel in from the left edge that offers a one-tap purchase of an item or a one-tap
 * repair of one. Each of the two suggest overloads picks the mode, fills the icon, prompt and
 * price, and moves the panel to x 0. The tap listener then acts on the fields the most recent
 * suggest call left behind (consumable, priceTag, priceTagIndex, itemDna, itemState), so a suggest
 * call must come before any tap. close slides the panel back off-screen and clears visible in the
 * callback passed to animate.
 */
package fabrica.game.hud.suggestion;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Act;
import fabrica.api.action.Buy;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.PriceTag;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.hud.HudConfig;
import fabrica.i18n.Translate;
import fabrica.utils.PriceUtils;

public class PurchaseSuggestionHud extends UIGroup {

    /**
     * The hidden x is -WIDTH, which puts the whole panel just past the left edge; the suggest
     * methods bring it to 0.
     */
    private final float WIDTH = 200f;
    ItemState itemState;
    PriceTag priceTag;
    private boolean consumable;
    private Dna itemDna = null;
    private byte priceTagIndex = 0;
    private UIButton buyButton;
    private UILabel promptLabel;
    private UIIcon itemIcon;
    private UIIcon currencyIcon;
    private UILabel priceLabel;

    public PurchaseSuggestionHud() {
        // The panel starts off-screen and invisible until a suggest call shows it.
        x.set(-WIDTH, Position.LEFT);
        y.top(0);
        width.set(WIDTH);
        visible = false;
        enabled = true;

        buyButton = new UIButton(Assets.hud.buttonSelectionListUp, Assets.hud.buttonSelectionListDown);
        add(buyButton);

        promptLabel = new UILabel(Translate.translate("PurchaseSuggestionHud.Prompt"), Assets.font.normal);
        promptLabel.x.left(15);
        promptLabel.y.top(15);
        buyButton.add(promptLabel);

        itemIcon = new UIIcon();
        itemIcon.setBounds(5, 5, 80, 80);
        itemIcon.x.right(5);
        buyButton.add(itemIcon);

        currencyIcon = new UIIcon();
        currencyIcon.setBounds(15, 15, 30, 30);
        currencyIcon.drawable = Assets.icons.badgeGameCurrency;
        buyButton.add(currencyIcon);

        priceLabel = new UILabel("", Assets.font.normal);
        priceLabel.setBounds(45, 15, 30, 30);
        buyButton.add(priceLabel);

        buyButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // True after suggest(short) (buy one item) and false after suggest(ItemState)
                // (repair the given item).
                if (consumable) {
                    // priceTag is null when suggest(short) found no usable price tag, so the tap
                    // does nothing.
                    if (priceTag == null) {
                        return;
                    }
                    // With too few credits the game-currency store opens instead of a purchase,
                    // e.g. price 50 against 30 credits.
                    if (priceTag.price > C.getGameCredits()) {
                        C.gameHud.onShowStore(CreditEnums.CurrencyType.GameCurrency);
                        return;
                    }

                    //send buy
                    Buy buy = new Buy();
                    buy.dnaId = itemDna.id;
                    buy.amount = 1;
                    // This is the index the scan in suggest(short) stopped at, so the request
                    // names the same listing whose price was shown.
                    buy.priceTagIndex = priceTagIndex;
                    C.session.send((byte) 43, buy);

                    // set the transfer flag
                    C.context.setTransferLastModified();

                    if (buyButton != null) {
                        // The transfer animation runs from the button to whichever backpack UI is
                        // visible.
                        C.game.showTransferAnimation(DnaMap.get(itemDna.id), buyButton, C.gameHud.getVisibleBackpackUI());
                        AnalyticsManager.event("UIC.PurchaseSuggestion", 300, "itemDna", itemDna.name, "price", priceTag.price);
                    }
                } else {
                    // The repair branch checks credits against the dna's repairPrice before it
                    // sends the improve action for the stored item state.
                    if (itemDna.repairPrice > C.getGameCredits()) {
                        C.gameHud.onShowStore(CreditEnums.CurrencyType.GameCurrency);
                        return;
                    }
                    C.session.send((byte) 15, new Act(itemState.firstEntityId, itemState.ownerId, Act.Improve));
                    AnalyticsManager.event("UIC.PurchaseSuggestion", 300, "itemDna", itemDna.name, "repairPrice", itemDna.repairPrice);
                    // Only the repair branch closes the panel; after a purchase it stays up for
                    // more taps.
                    close();
                }

                //close all dialogs while in the tutorial
                if (C.quests.isTutorial()) {
                    C.gameHud.closeAllDialogs();
                }
            }
        };
    }

    public ItemState getItemState() {
        return itemState;
    }

    public void suggest(ItemState itemState) {
        // A disabled setting, a null state or a dnaId of 0 or less ignores the call and leaves the
        // panel as it was.
        if (HudConfig.showPurchaseSuggestion && itemState != null && itemState.dnaId > 0) {
            consumable = false;
            this.itemState = itemState;
            visible = true;

            Dna dna = DnaMap.get(itemState.dnaId);
            itemIcon.drawable = Assets.icons.findByDna(dna);
            itemDna = DnaMap.get(itemState.dnaId);
            // Repair mode resets the index to 0 and leaves priceTag untouched, since the repair
            // branch of the listener never reads it.
            priceTagIndex = 0;
            promptLabel.setText(Translate.translate("PurchaseSuggestionHud.RepairPrompt"));
            priceLabel.setText(Long.toString(PriceUtils.getRepairPrice(itemState)));

            x.set(0, Position.LEFT);
            animate(0.1f);
        }
    }

    public void suggest(short dnaId) {
        if (HudConfig.showPurchaseSuggestion && dnaId > 0) {
            // A call for the dna that is already showing is skipped, so repeated calls don't reset
            // the price or restart the slide.
            if (!visible || itemDna == null || itemDna.id != dnaId) {
                visible = true;

                itemDna = DnaMap.get(dnaId);
                itemIcon.drawable = Assets.icons.findByDna(itemDna);
                priceTagIndex = 0;
                consumable = true;
                promptLabel.setText(Translate.translate("PurchaseSuggestionHud.Prompt"));

                byte priceTagsCount = (byte) itemDna.priceTags.length;
                // Takes the first tag with no seller and a positive price; for tags {seller 7,
                // price 10}, {seller 0, price 0}, {seller 0, price 25} it stops at index 2 with
                // price 25.
                while (priceTagIndex < priceTagsCount) {
                    priceTag = itemDna.priceTags[priceTagIndex];
                    if (priceTag.sellerDnaId == 0 && priceTag.price > 0) {
                        break;//found
                    }
                    priceTagIndex++;
                }

                // The index equals the count only when the loop ran out, e.g. an empty array gives
                // 0 == 0; x is then left alone and taps do nothing, because priceTag is null.
                if (priceTagIndex == priceTagsCount) {
                    //not found
                    priceTag = null;
                    AnalyticsManager.event("D.InvalidPriceTags", 300, "itemDnaId", itemDna.id);
                } else {
                    priceLabel.setText(Long.toString(priceTag.price));

                    x.set(0, Position.LEFT);
                    animate(0.1f);
                }
            }
        }
    }

    /**
     * visible is cleared only once the slide-out animation calls back, so the panel stays drawn
     * while it moves.
     */
    public void close() {
        x.set(-WIDTH, Position.LEFT);
        animate(0.1f, new Runnable() {
            @Override
            public void run() {
                visible = false;
            }
        });
    }
}
