/*
 * Draws the top-left character panel: a player button with portrait and level badge, health and
 * energy bars, two currency displays, and an optional linked-item button. Nothing updates until
 * onPlayerChanged supplies the entity. After that, act compares health, energy, XP and the
 * context's linked stamp with cached copies and touches labels and bars only when a value changed.
 * highlightCharButton starts a blink that a background thread marks as expired after 15 seconds.
 * The volatile field hands it back so act can clear it on the UI thread.
 */
package fabrica.game.hud.player;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.Dimension;
import fabrica.g2d.Direction;
import fabrica.g2d.UIBlinker;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressBar;
import fabrica.g2d.UIProgressCircle;
import fabrica.game.LocalEntity;
import fabrica.game.hud.control.EntityIcon;
import fabrica.utils.LevelUtils;

public class PlayerCharHud extends UIGroup {
	/**
	 * Side of the player portrait area; the player button is this plus 10, and the side-bar layout
	 * uses it as an offset.
	 */
	final static float ButtonSize = 110;

	private LocalEntity entity;
	private float lastHealth;
	private float lastEnergy;
	private short lastMaxHealth;
	private short lastMaxEnergy;
	/**
	 * Starts at -1 so that the first act with an entity always runs the XP branch.
	 */
	private int lastXP = -1;
	private byte lastLevel = 0;
	private int lastXpRequired;
	/**
	 * Starting at 1 keeps the XP fraction's divisor nonzero before any level change sets the real
	 * thresholds.
	 */
	private int nextXpRequired = 1;
	/**
	 * Last linked-item stamp from C.context; act reloads the linked dna only when the stamp
	 * differs.
	 */
	private long linkedLastModified;
	/** Highlight whose 15 seconds have passed; act clears it on the UI thread if still shown. */
	private volatile UIBlinker expiredHighlight;
	private UIButton playerButton;
	
	public EntityIcon icon;
	private UIImage levelPanel;
	private UIProgressCircle levelXpBar;
	private UILabel levelLabel;
	
	private UIIcon linkedIcon;
	private UIButton linkedButton;
	
	private UIProgressBar healthBar;
	private UILabel healthLabel;
	
	private UIProgressBar energyBar;
	private UILabel energyLabel;
	
	private CreditHud gameCreditHud;
	private CreditHud premiumCreditHud;
	
	public PlayerCharHud () {
		width.set(400);
		height.set(110);
		x.left(5);
		y.top(5);
		
		playerButton = new UIButton(Assets.hud.buttonPlayerActionUp, Assets.hud.buttonPlayerActionDown);
		playerButton.setSize(ButtonSize + 10, ButtonSize + 10);
		playerButton.x.left(-5);
		playerButton.y.top(-5);
		playerButton.listener = new UIListener() {
			@Override
			public void onTap (UIControl sender, float x, float y, int pointer) {
				C.gameHud.onToggleCharacter();
			}
		};
		add(playerButton);

		icon = new EntityIcon();
		icon.setSize(90, 90);
		icon.x.center();
		icon.y.center();
		playerButton.add(icon);
		
		levelPanel = new UIImage(Assets.icons.badgeLevel, 35, false);
		levelPanel.x.center();
		levelPanel.y.bottom(-10);
		levelPanel.visible = false;
		playerButton.add(levelPanel);

		levelXpBar = new UIProgressCircle(Assets.hud.progressCooldown);
		levelXpBar.padding = 2;
		levelPanel.add(levelXpBar);
		
		levelLabel = new UILabel("", Assets.font.normal, true);
		levelPanel.add(levelLabel);
		
		linkedIcon = new UIIcon();
		
		linkedButton = new UIButton(null, null);
		linkedButton.visible = false;
		linkedButton.add(linkedIcon);
		linkedButton.setSize(85, 85);
		linkedButton.y.top(90);
		linkedButton.x.left(-90);
		add(linkedButton);

		UIGroup statsPanel = add(new UIGroup());
		// The player button is 120 wide at left -5, so its right edge sits at 115; this margin
		// starts the stats just past it.
		statsPanel.marginLeft = 115;
		
		healthBar = new UIProgressBar(Assets.hud.progressBarDefaultBack, Assets.hud.progressBarDefaultFront);
		healthBar.direction = Direction.LeftToRight;
		healthBar.foregroundColor.set(1, 0, 0, 1);
		healthBar.backgroundColor.set(0.75f, 0, 0, 1);
		healthBar.height.set(50);
		healthBar.padding = 1;
		healthBar.y.top(0);
		// The bars take 0.475 of the panel width on the left and the credit displays take 0.525 on
		// the right, which fills the whole width.
		healthBar.width.set(0.475f, Dimension.PERCENT);
		statsPanel.add(healthBar);
		
		UIImage healthIcon = new UIImage(Assets.hud.iconHealth, 50, false);
		healthBar.add(healthIcon);
		
		healthLabel = new UILabel("", Assets.font.light, true);
		// A margin of 50 matches the 50-wide icon, so the text starts to the right of it.
		healthLabel.marginLeft = 50;
		healthLabel.marginRight = 10;
		healthBar.add(healthLabel);
		
		energyBar = new UIProgressBar(Assets.hud.progressBarDefaultBack, Assets.hud.progressBarDefaultFront);
		energyBar.direction = Direction.LeftToRight;
		energyBar.padding = 1;
		energyBar.foregroundColor.set(0.25f, 0.5f, 1, 1);
		energyBar.backgroundColor.set(0.2f, 0.4f, 0.75f, 1);
		energyBar.height.set(50);
		energyBar.width.set(0.475f, Dimension.PERCENT);
		energyBar.x.left(0);
		energyBar.y.top(healthBar, 5);
		statsPanel.add(energyBar);
		
		UIImage energyIcon = new UIImage(Assets.hud.iconEnergy, 50, false);
		energyBar.add(energyIcon);
		
		energyLabel = new UILabel("", Assets.font.light, true);
		energyLabel.marginLeft = 50;
		energyLabel.marginRight = 10;
		energyBar.add(energyLabel);
		
		gameCreditHud = statsPanel.add(new CreditHud(CreditEnums.CurrencyType.GameCurrency, 0));
		gameCreditHud.x.right(0);
		gameCreditHud.y.top(0);
		gameCreditHud.width.set(0.525f, Dimension.PERCENT);
		gameCreditHud.height.set(50);
		
		premiumCreditHud = statsPanel.add(new CreditHud(CreditEnums.CurrencyType.PremiumCurrency, 0));
		premiumCreditHud.x.right(0);
		premiumCreditHud.y.top(gameCreditHud, 5);
		premiumCreditHud.width.set(0.525f, Dimension.PERCENT);
		premiumCreditHud.height.set(50);
		
	}

	@Override
	protected void act (float dt) {
		// The volatile field is read once, so the check and the clear use the same blinker even if
		// the timer thread writes again.
		UIBlinker expired = expiredHighlight;
		if (expired != null) {
			expiredHighlight = null;
			// Identity check: if a newer highlightCharButton call has replaced the blinker, the
			// expired one is dropped and the new one stays.
			if (playerButton.highlight == expired) playerButton.highlight = null;
		}
		if (entity != null) {
			// Label and bar are rebuilt only when current or maximum health differs from the
			// cached pair.
			if (lastHealth != entity.state.health || lastMaxHealth != entity.maxHealth) {
				lastHealth = entity.state.health;
				lastMaxHealth = entity.maxHealth;
				healthLabel.setText((int)lastHealth + " / " + (int)entity.maxHealth);
				healthBar.setPosition(entity.state.health / entity.maxHealth, 0.75f);
			}
	
			if (lastEnergy != entity.state.energy || lastMaxEnergy != entity.maxEnergy) {
				lastEnergy = entity.state.energy;
				lastMaxEnergy = entity.maxEnergy;
				energyLabel.setText((int)lastEnergy + " / " + (int)entity.maxEnergy);
				energyBar.setPosition(entity.state.energy / entity.maxEnergy, 0.75f);
			}
			
			if (lastXP != entity.state.xp) {
				lastXP = entity.state.xp;
				byte level = LevelUtils.level(lastXP);
				// Thresholds and label change only on a level change; plain XP gains just move the
				// circle below.
				if (lastLevel != level) {
					lastLevel = level;
					lastXpRequired = LevelUtils.xpRequired(lastLevel);
					nextXpRequired = LevelUtils.xpRequired(lastLevel + 1);
					levelLabel.setText("" + lastLevel);
				}
				
				// Position is the part of the level still to earn. For example, with thresholds
				// 100 and 200 and XP 150, the result is 1 - 50/100 = 0.5.
				levelXpBar.position = 1 - (lastXP - lastXpRequired) / (float) (nextXpRequired - lastXpRequired);
				// Level 0 hides the badge.
				levelPanel.visible = level > 0;
			}
		}

		if (linkedLastModified != C.context.getLinkedLastModified()) {
			linkedLastModified = C.context.getLinkedLastModified();
			setLinked(C.context.getLinkedDna());
		}
	}

	/**
	 * A null dna hides the linked button; otherwise its icon is looked up from the dna.
	 */
	public void setLinked (Dna dna) {
		if (dna == null) {
			linkedButton.visible = false;
		} else {
			linkedButton.visible = true;
			linkedIcon.drawable = Assets.icons.findByDna(dna);
		}
	}
	
	public void onPlayerChanged () {
		// Must run before act can update stats, since act skips everything tied to the entity
		// while it is null.
		entity = C.context.player;
		icon.setIcon(entity.state);
	}
	
	/** Calls {@link #invalidate()} after positioning the linked button for the side bar. */
	public void onSideBarChanged () {
		// Both branches set x to 5, because ButtonSize times 0 is 0. Only the linked button moves:
		// with the chat bar shown it sits 5 below the player button at left 0, otherwise at top 90
		// and left -5.
		if (C.game.chatbarHud.visible) {
			x.left(5 + ButtonSize * 0);
			linkedButton.y.top(playerButton, 5);
			linkedButton.x.left(0);
		} else {
			x.left(5 + ButtonSize * 0);
			linkedButton.y.top(ButtonSize - 20);
			linkedButton.x.left(-5);
		}
		invalidate();
	}

	/**
	 * Shows a blinking highlight that is cleared on the next act after 15 seconds, unless a newer
	 * highlight replaced it.
	 */
	public void highlightCharButton () {
		final UIBlinker blinker = new UIBlinker(Assets.hud.highlighter);
		playerButton.highlight = blinker;
		// A separate thread waits so the UI thread is not blocked; it only publishes the blinker
		// and never touches controls itself.
		new Thread() {
			@Override
			public void run () {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException ignored) {}
				expiredHighlight = blinker;
			}
		}.start();
	}
	
	public CreditHud getPremiumCreditHud() {
		return premiumCreditHud;
	}
}
