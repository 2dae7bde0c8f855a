/*
 * Builds the left-hand column of player actions, stacked as an inventory button, a craft button,
 * and a shop group that holds the quick action button and a purchase suggestion. Taps forward to
 * C.gameHud toggles, and each act copies the craft and inventory panels' visibility into the
 * buttons' checked state. The owner calls onPlayerChanged and onPlayerContentChanged to refresh
 * the quick action button and the backpack gauge from C.context.player.
 */
package fabrica.game.hud.player;

import fabrica.C;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.game.LocalEntity;
import fabrica.game.hud.suggestion.PurchaseSuggestionHud;

public class PlayerActionsHud extends UIStack {
	
	private BackpackGauge backpackGauge;
	/**
	 * Dna id of the backpack whose icon the gauge shows; it starts at 0, so the first backpack
	 * with a nonzero id loads its icon.
	 */
	private short backpackDnaId;
	private QuickActionButton quickActionButton;
	
	public UIButton craftButton;
	public UIButton inventoryButton;
	public PurchaseSuggestionHud purchaseSuggestionHud;
	
	public PlayerActionsHud () {
		width.set(125);
		x.left(5);
		y.set(-25, Position.CENTER);
		spacing = 1;
		addInventoryButton();
		addCraftButton();
		addShopButton();
		
	}
	
	private void addShopButton () {
		UIGroup shopGroup = add(new UIGroup());
		shopGroup.setSize(100, 100);
		quickActionButton = shopGroup.add(new QuickActionButton());
		purchaseSuggestionHud = shopGroup.add(new PurchaseSuggestionHud());
	}
	
	private void addInventoryButton () {
		inventoryButton = new UIButton(Assets.hud.buttonSelectionListUp, Assets.hud.buttonSelectionListDown);
		inventoryButton.setSize(100, 100);
		inventoryButton.listener = new UIListener() {
			@Override
			public void onTap (UIControl sender, float x, float y, int pointer) {
				C.gameHud.onToggleInventory();
			}
		};
		add(inventoryButton);
		
		backpackGauge = new BackpackGauge();
		backpackGauge.setSize(100, 100);
		backpackGauge.x.center();
		backpackGauge.y.center();
		// The gauge is a child of the inventory button and is centred in it, so it draws over the
		// button.
		inventoryButton.add(backpackGauge);
	}
	
	private void addCraftButton () {
		UIImage craftIcon = new UIImage(Assets.hud.iconPlayerCraft);
		
		craftButton = new UIButton(Assets.hud.buttonSelectionListUp, Assets.hud.buttonSelectionListDown);
		craftButton.add(craftIcon);
		craftButton.setSize(100, 100);
		craftButton.listener = new UIListener() {
			@Override
			public void onTap (UIControl sender, float x, float y, int pointer) {
				C.gameHud.onToggleBuild(C.context.player);
			}
		};
		add(craftButton);
	}
	
	@Override
	protected void act (float dt) {
		craftButton.checked = C.gameHud.craftHud.visible;
		inventoryButton.checked = C.gameHud.inventoryHud.visible;
		
		// The quick action button is driven from here only while it is hidden or disabled, so its
		// once-a-second refresh keeps running and can show it again.
		if(quickActionButton != null && (!quickActionButton.visible || !quickActionButton.enabled)){
			quickActionButton.act(dt);
		}
	}
	
	public void onPlayerChanged () {
		// Hidden while the player is a zombie, and the quick action is refreshed only when the
		// stack is shown.
		visible = !C.context.player.isPlayerZombie();
		if (visible) {
			quickActionButton.refresh();
		}
		layout();
	}
	
	public void onPlayerContentChanged () {
		LocalEntity entity = C.context.player;
		quickActionButton.refresh();
		backpackGauge.position = entity.state.weight / entity.maxWeight;
		// The icon is looked up only when the backpack id changes; a null backpack leaves the last
		// icon in place.
		if (entity.backpack != null && backpackDnaId != entity.backpack.dnaId) {
			backpackDnaId = entity.backpack.dnaId;
			backpackGauge.drawableIcon = Assets.icons.findByDna(DnaMap.get(entity.backpack.dnaId));
		}
	}
}
