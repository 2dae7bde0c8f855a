/*
 * A button that shows the selected entry's price, stats and buy label, and on tap sends a Buy
 * request to the session. setSelectedItem must run before any tap, because executeSelectedAction
 * reads the stored entry. After sending, the button is dimmed and disabled, and a background task
 * restores it about half a second later.
 */
package fabrica.game.hud.shop.view;

import fabrica.C;
import fabrica.api.action.Buy;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.PriceTag;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.game.hud.control.ItemStatsPanel;
import fabrica.game.hud.control.PriceLabel;
import fabrica.game.hud.shop.model.BuyableItem;
import fabrica.i18n.Translate;
import fabrica.utils.QualityUtils;

public class BuyActionButton extends UIButton {

	private BuyableItem item;
	private UIControl slotButton;
	private final UIImage actionIcon = new UIImage(Assets.hud.iconActionBuy);
	private final ItemStatsPanel statsPanel;
	private final PriceLabel priceLabel;

	public BuyActionButton() {
		super(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown);

		actionIcon.width.set(50);
		actionIcon.height.set(50);
		actionIcon.x.right(10);
		actionIcon.y.center();
		add(actionIcon);

		statsPanel = new ItemStatsPanel();
		statsPanel.y.bottom(10);
		statsPanel.x.left(10);
		add(statsPanel);

		priceLabel = new PriceLabel();
		priceLabel.y.top(10);
		priceLabel.marginLeft = 15;
		add(priceLabel);

		listener = new UIListener() {

			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				executeSelectedAction();
			}
		};
	}

	public void executeSelectedAction() {
		// The amount is capped at 100 so that it fits the byte cast below; 150 becomes 100.
		if (item.getAmount() >= 100)
			item.setAmount(100);

		PriceTag priceTag = item.dna.priceTags[item.priceTagIndex];

		// A positive game price takes precedence over the premium price, and if both are zero
		// nothing is sent. When the total exceeds the balance, the store for that currency opens
		// instead: amount 3 at price 40 against 100 credits gives 120, so the store is shown.
		if (priceTag.price > 0) {
			if (item.getAmount() * priceTag.price > C.getGameCredits()) {
				C.gameHud.onShowStore(CreditEnums.CurrencyType.GameCurrency);
				return;
			}
		} else if (priceTag.premiumPrice > 0) {
			if (item.getAmount() * priceTag.premiumPrice > C.getPremiumCredits()) {
				C.gameHud.onShowStore(CreditEnums.CurrencyType.PremiumCurrency);
				return;
			}
		} else {
			return;
		}

		Buy buy = new Buy();
		buy.dnaId = item.dna.id;
		buy.amount = (byte)item.getAmount();
		buy.priceTagIndex = item.priceTagIndex;
		C.session.send((byte) 43, buy);

		C.context.setTransferLastModified();


		// The transfer animation into the visible backpack runs only when a slot button came with
		// the selection.
		if (slotButton != null) {
			C.game.showTransferAnimation(DnaMap.get(item.dna.id), slotButton, C.gameHud.getVisibleBackpackUI());
		}

		enabled = false;
		opacity = 0.5f;

		// re-enable the button after a short delay
		C.backgroundExecutor.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupted sleep just ends the wait early; the button is still
					// re-enabled.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				enabled = true;
				opacity = 1f;
			}
		});
	}

	/**
	 * Enabled and opacity are reset so that a button dimmed by a recent purchase becomes active
	 * again for a new selection. The label prefix shows the pack-adjusted amount, while the price
	 * is the unit price times the raw amount; for example, price 20 and amount 3 shows 60.
	 */
	public void setSelectedItem(BuyableItem item, UIControl slotButton) {
		this.item = item;
		this.slotButton = slotButton;

		enabled = true;
		opacity = 1f;
		regionUpDrawable = Assets.hud.buttonDefaultUp;
		regionDownDrawable = Assets.hud.buttonDefaultDown;

		String itemName = QualityUtils.getName(item.dna, Translate.translate(item.dna), item.dna.name,
				item.quality);

		if (item.canAccumulate)
			priceLabel.setPrefix(Translate.translateFormat("Hud.Action.BuyFor", item.getFinalAmount(), itemName));
		else
			priceLabel.setPrefix(Translate.translateFormat("Hud.Action.BuyForSingle", itemName));

		PriceTag priceTag = item.dna.priceTags[item.priceTagIndex];
		if (priceTag.price > 0) {
			priceLabel.setGamePrice(priceTag.price * item.getAmount());
		} else {
			priceLabel.setPremiumPrice(priceTag.premiumPrice * item.getAmount());
		}

		statsPanel.setValuesForRecipe(item);

		// The required level is shown only for entries that are still level-locked.
		if (!item.hasRequiredLevel)
			statsPanel.setRequiredLevel(item.dna.requiredLevel);
	}

	public BuyableItem getItem() {
		return item;
	}
}
