/*
 * One grid cell for a BuyableItem, showing its icon, unit price, a pack-adjusted amount badge and
 * a level-lock label. Each tap adds one to the entry's amount and selects it in the owning hud.
 * Every frame, act syncs the checked state with the hud's selection and zeroes the amount of any
 * unselected entry, so amounts build up only on the selected cell. Drag and long press pass the
 * current amount to the game's drag handler, and refresh sets the price and the allowed flag.
 */
package fabrica.game.hud.shop.view;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.api.dna.PriceTag;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.hud.control.LevelLockedLabel;
import fabrica.game.hud.control.PriceLabel;
import fabrica.game.hud.shop.model.BuyableItem;

public class BuySlotButton extends UICollectionViewItemButton<BuyableItem> {

	/**
	 * This is set by refresh and gates both dragging and long-press.
	 */
	private boolean allowed;
	private final BuyItemsHud containerHud;
	private final UIIcon icon;
	private final PriceLabel priceLabel;
	private final UILabel amount;
	private final LevelLockedLabel levelLockedLabel;

	public BuySlotButton(final BuyItemsHud containerHud) {
		super(Assets.hud.slot, Assets.hud.slotActionDown);

		checkedUpDrawable = Assets.hud.slotActionUp;
		checkedDownDrawable = Assets.hud.slotActionDown;

		this.containerHud = containerHud;

		// ICON
		icon = new UIIcon();
		icon.width.set(100);
		icon.height.set(100);
		add(icon);

		// FOOTER
		UIIcon footer = new UIIcon(Assets.icons.smallPanel);
		footer.opacity = 0.5f;
		footer.color(Color.BLACK);
		footer.height.set(25);
		add(footer);

		// PRICE LABEL
		priceLabel = new PriceLabel();
		priceLabel.y.bottom(0);
		priceLabel.x.left(5);
		add(priceLabel);

		// QUANTITY LABEL
		amount = new UILabel("", Assets.font.normal);
		amount.width.set(25);
		amount.y.set(5, Position.TOP);
		amount.x.set(5, Position.LEFT);
		add(amount);

		levelLockedLabel = add(new LevelLockedLabel());

		listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// Since act zeroes the amount of unselected cells, the first tap on a new cell
				// goes from 0 to 1 and three taps give 3.
				item.setAmount(item.getAmount() + 1);
				containerHud.onSelect(item, BuySlotButton.this);
				updateAmount();
			}

			@Override
			public void onDrag(UIControl sender, float x, float y, int pointer) {
				if (allowed) {
					startDrag(pointer);
				}
			}

			@Override
			public void onLongPress(UIControl sender, int pointer) {
				if (allowed) {
					containerHud.onSelect(item, BuySlotButton.this);
					startDrag(pointer);
				}
			}
		};
	}

	protected void updateAmount() {
		// The badge shows the pack-adjusted amount, for example amount 2 with pack 10 shows 20,
		// and it is hidden at zero or for non-accumulating entries.
		if (item.getAmount() > 0 && item.canAccumulate) {
			amount.visible = true;
			amount.setText("" + item.getFinalAmount());
		} else {
			amount.visible = false;
		}

		PriceTag priceTag = item.dna.priceTags[item.priceTagIndex];
		if (priceTag.price > 0) {
			// Math.max makes an unselected cell with amount 0 still be colored by the price of one
			// unit; price 50 against 40 credits turns red.
			if (Math.max(item.getAmount(), 1) * priceTag.price <= C.getGameCredits()) {
				priceLabel.setTextColor(Color.WHITE);
			} else {
				priceLabel.setTextColor(Color.RED);
			}
		} else if (priceTag.premiumPrice > 0) {
			if (Math.max(item.getAmount(), 1) * priceTag.premiumPrice <= C.getPremiumCredits()) {
				priceLabel.setTextColor(Color.WHITE);
			} else {
				priceLabel.setTextColor(Color.RED);
			}
		}
	}

	@Override
	protected void act(float dt) {
		// Selection is matched by object identity with the hud's selected entry.
		checked = item == containerHud.getSelectedSlot();

		if (!checked && item.getAmount() > 0) {
			item.setAmount(0);
			updateAmount();
		}
	}

	private void startDrag(int pointer) {
		if (C.game != null) {
			if (!allowed)
				return;

			// Only the game price is compared with game credits, and a price above the balance
			// stops the drag.
			long price = item.dna.priceTags[item.priceTagIndex].price;
			if (price > C.getGameCredits())
				return;

			dragging = C.game.dragging;

			// At least one unit is always dragged.
			if (item.getAmount() < 1)
				item.setAmount(1);

			C.game.dragging.start(item.dna, (byte) 31, item.getAmount(), item, pointer,
					false);

			containerHud.onSelect(item, this);
			updateAmount();
		}
	}

	@Override
	public void refresh() {
		// ACTIONS PANEL
		levelLockedLabel.visible = false;

		// The level-lock label is hidden on every refresh.
		icon.drawable = Assets.icons.findByDna(item.dna);

		// Entries with a dna id of 0 or less are disabled and cannot be dragged.
		if (item.dnaId <= 0) {
			// unknown/empty item

			enabled = false;
			allowed = false;

		} else {
			// known item

			PriceTag priceTag = item.dna.priceTags[item.priceTagIndex];
			if (priceTag.price > 0) {
				// The cell shows the unit price, not the price times the amount.
				priceLabel.setGamePrice(priceTag.price);
			} else {
				priceLabel.setPremiumPrice(priceTag.premiumPrice);
			}

			enabled = true;
			allowed = true;

			C.quests.applyHightlightEffect(this);

			updateAmount();
		}

		// Cells that are not allowed are drawn at 0.8 opacity.
		opacity = allowed ? 1 : .8f;
	}
}
