package fabrica.game.hud.options;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.video.VideoAdManager;

/**
 * HUD element displaying the main options (buttons: premium credits, shop, quests, clans)
 * and a map (see {@link MapHud}).
 */
public class OptionsHud extends UIGroup {
	/**
	 * Minimap square size.
	 */
	private static final int MAP_SIZE = 200;

	/**
	 * Countdown until the blinking state of the buttons is refreshed.
	 */
	private float creditTimer;

	/**
	 * Container for the options buttons.
	 */
	private UIStack buttonsPanel;

	/**
	 * Opens the store for premium currency.
	 * Blinks if a video ad is ready.
	 */
	private final UIButton watchVideoButton;

	/**
	 * Opens the player's shop.
	 * If the player has unspent skill points, the button is blinking to catch the player's
	 * attention.
	 */
	private final UIButton shopButton;

	/**
	 * Toggles the player's quests panel.
	 * If a new quest is granted, the button is blinking to catch the player's attention.
	 */
	private UIButton questListButton;

	/**
	 * Image showing an icon for the quests button.
	 */
	private UIImage questIcon;

	/**
	 * Minimap shown below the options buttons.
	 */
	private MapHud mapHud;

	/**
	 * Instantiates the options HUD panel.
	 */
	public OptionsHud() {
		// The group is a square of MAP_SIZE; the button row and the map are anchored to its
		// top-right corner.
		setSize(MAP_SIZE, MAP_SIZE);
		x.right(0);
		y.top(0);

		buttonsPanel = new UIStack();
		buttonsPanel.spacing = 0;
		buttonsPanel.x.right(85.0F);
		buttonsPanel.y.top(0);
		// The row is one button tall (85), which is why the map below starts at a top offset of
		// 85.
		buttonsPanel.height.set(85.0F);
		buttonsPanel.orientation = Orientation.Horizontal;
		add(buttonsPanel);

		watchVideoButton = new UIButton(Assets.hud.buttonGlassUp, Assets.hud.buttonGlassUp);
		watchVideoButton.add(new UIImage(Assets.hud.iconAddPremiumCredits, 50, true));
		watchVideoButton.setSize(85.0F, 85.0F);
		watchVideoButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				C.gameHud.onToggleStore(CreditEnums.CurrencyType.PremiumCurrency);
			}
		};
		buttonsPanel.add(watchVideoButton);

		shopButton = new UIButton(Assets.hud.buttonGlassUp, Assets.hud.buttonGlassDown);
		shopButton.add(new UIImage(Assets.hud.iconExpressShop, 50, true));
		shopButton.setSize(85.0F, 85.0F);
		shopButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				C.gameHud.onToggleShop();
				AnalyticsManager.event("UIC.ShopButton", 300);
			}
		};
		buttonsPanel.add(shopButton);

		// This only lasts until the first act(), which runs the refresh at once (creditTimer
		// starts at 0) and recomputes the blink from unused skill points.
		shopButton.blink = true;

		questListButton = new UIButton(Assets.hud.buttonGlassUp, Assets.hud.buttonGlassDown);
		questIcon = questListButton.add(new UIImage(Assets.hud.iconQuests, 50, true));
		questListButton.setSize(85.0F, 85.0F);
		questListButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				C.gameHud.onToggleQuests();

				// ensure quest stop blinking
				questIcon.drawable = Assets.hud.iconQuests;
				questListButton.blink = false;
				AnalyticsManager.event("UIC.QuestListButton", 300);
			}
		};
		buttonsPanel.add(questListButton);

		UIButton clanButton = new UIButton(Assets.hud.buttonGlassUp, Assets.hud.buttonGlassDown);
		clanButton.add(new UIImage(Assets.hud.iconClans, 50, true));
		clanButton.setSize(85.0F, 85.0F);
		clanButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				C.gameHud.onToggleClans();
				AnalyticsManager.event("UIC.ClanButton", 300);
			}
		};
		buttonsPanel.add(clanButton);

		mapHud = add(new MapHud(MAP_SIZE));
		mapHud.x.right(0);
		// Placed directly below the 85-high button row.
		mapHud.y.top(85.0F);
	}

	@Override
	protected void act(float dt) {
		super.act(dt);

		// Refreshes on the first call, then once every 30 dt units. Blink flags set by other code
		// between refreshes are overwritten at the next one.
		if (creditTimer > 0) {
			creditTimer -= dt;
		} else {
			creditTimer = 30;
			// Re-shown on every refresh, whatever set it hidden in between.
			watchVideoButton.visible = true;
			watchVideoButton.blink = VideoAdManager.isReady().isReady;
			shopButton.blink = C.unusedSkillPoints() > 0;
		}
	}

	/**
	 * Should be invoked when the status of the sidebar (i.e. visibility) changes in the
	 * main HUD. The options HUD changes its position to no longer overlap the sidebar and
	 * continue to keep the buttons reachable.
	 */
	public void onSidebarChanged() {
		// While the sidebar is shown, the row is re-anchored to both edges at 0. Otherwise it goes
		// back to the 85 right offset set in the constructor.
		if (C.game.sidebarHud.visible == true) {
			buttonsPanel.x.left(0);
			buttonsPanel.x.right(0);
		} else {
			buttonsPanel.x.right(85.0F);
		}

		// Applies the changed anchors to the layout.
		invalidate();
	}

	/**
	 * Returns the minimap shown below the options buttons.
	 * @return	the {@link #mapHud}
	 */
	public MapHud getMapHud() {
		return mapHud;
	}

	/**
	 * Makes the quests icon blink if a new quest appears.
	 */
	public void blinkQuestListButton() {
		questListButton.blink = true;
	}
}
