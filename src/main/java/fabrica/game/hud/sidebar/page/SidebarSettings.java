/*
 * Builds the settings sidebar page. It has checkboxes for sound, music, vibration, joypad, quests
 * and the minimap, three HUD-size buttons, and a quit button added to the page itself rather than
 * to the options stack. Each checkbox except the minimap one flips its own state, copies it into
 * C.settings and saves at once. The minimap box animates the map HUD open or shut and saves
 * nothing. A tap on quit starts a ten-second countdown that act runs each frame, updating the
 * button label; when it ends, the session is signed out and the app returns to the main screen.
 */
package fabrica.game.hud.sidebar.page;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.Settings;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICheckBox;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.game.hud.options.MapHud;
import fabrica.game.hud.sidebar.SidebarHud;
import fabrica.game.hud.sidebar.SidebarPage;
import fabrica.i18n.Translate;
import fabrica.main.MainScreen;

public class SidebarSettings extends SidebarPage
	{
	/**
	 * Height the minimap gets when shown; hiding shrinks it to 1 before it is made invisible.
	 */
	private static final int MAP_SIZE = 200;
	private float quitTimer;
	/**
	 * Only startQuittingGame sets this, and nothing in this class clears it.
	 */
	boolean quitting = false;
	private final UIButton quitGameButton;
	private final UILabel quitGameLabel;

	
	public SidebarSettings(final SidebarHud sidebar)
		{
		super(sidebar, Translate.translate("Hud.Sidebar.Settings"), true);
		
		
		UIStack optionsList = new UIStack();
		optionsList.y.top(0);

		// Sound
		final UICheckBox soundButton = new UICheckBox(Translate.translate("Hud.Options.Sound"), Assets.hud.buttonCheckOn, Assets.hud.buttonCheckOff);
		// Each checkbox starts from the stored setting, so the page shows C.settings as it was
		// when the page was built.
		soundButton.checked = C.settings.soundEnabled;
		soundButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer)
				{
				// checked is flipped here by hand, then copied into settings and saved, so the
				// stored value matches the box after every tap.
				soundButton.checked = !soundButton.checked;
	
				C.settings.soundEnabled = soundButton.checked;
				C.settings.save();
				}
			};

		// Music
		final UICheckBox musicButton = new UICheckBox(Translate.translate("Hud.Options.Music"), Assets.hud.buttonCheckOn, Assets.hud.buttonCheckOff);
		musicButton.checked = C.settings.musicEnabled;
		musicButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer)
				{
				// Only turning music off takes effect at once; turning it on only stores and saves
				// the flag.
				musicButton.checked = !musicButton.checked;
	
				C.settings.musicEnabled = musicButton.checked;
				C.settings.save();
				
				// Turn off music channel immediately
				if (!C.settings.musicEnabled) C.audio.stopMusic(true);
				}
			};

			// Vibration
			final UICheckBox vibrateButton = new UICheckBox(Translate.translate("Hud.Options.Vibrate"), Assets.hud.buttonCheckOn, Assets.hud.buttonCheckOff);
			vibrateButton.checked = C.settings.vibrateEnabled;
			vibrateButton.listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer)
					{
					vibrateButton.checked = !vibrateButton.checked;
		
					C.settings.vibrateEnabled = vibrateButton.checked;
					C.settings.save();
					}
				};

			// Joypad
			final UICheckBox joypadButton = new UICheckBox(Translate.translate("Hud.Options.Joypad"), Assets.hud.buttonCheckOn, Assets.hud.buttonCheckOff);
			joypadButton.checked = C.settings.joypad;
			joypadButton.listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer)
					{
					joypadButton.checked = !joypadButton.checked;
		
					C.settings.joypad = joypadButton.checked;
					C.settings.save();
					}
				};

		final UICheckBox helpersButton = new UICheckBox(Translate.translate("Hud.Options.ShowQuests"), Assets.hud.buttonCheckOn, Assets.hud.buttonCheckOff);
		helpersButton.checked = C.settings.showQuests;
		helpersButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer)
				{
				helpersButton.checked = !helpersButton.checked;
			
				C.settings.showQuests = helpersButton.checked;
				C.settings.save();
				}
			};

		
		// Show minimap
		final UICheckBox showMinimapButton = new UICheckBox(Translate.translate("Hud.Options.ShowMinimap"), Assets.hud.buttonCheckOn, Assets.hud.buttonCheckOff);
		// This box mirrors the map HUD's current visibility rather than a stored setting, and its
		// taps never call save.
		showMinimapButton.checked = C.gameHud.optionsHud.getMapHud().visible;
		showMinimapButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer)
				{
				final MapHud mapHud = C.gameHud.optionsHud.getMapHud();
				// Hiding sets height to 1 and clears visible only in the Runnable passed to
				// animate, so the map stays drawn while it collapses. Showing makes it visible
				// first, then animates up to MAP_SIZE.
				if (mapHud.visible)
					{
					mapHud.height.set(1);
					mapHud.animate(0.1f, new Runnable() {
						public void run()
							{
							mapHud.visible = false;
							}});
					}
				else
					{
					mapHud.visible = true;
					mapHud.height.set(MAP_SIZE);
					mapHud.animate(0.1f);
					}
				
				// The box flips in both branches, so it stays in step with the map only if the two
				// matched when the page was built.
				showMinimapButton.checked = !showMinimapButton.checked;
				}
		
			};
		
		// HUD size
		UILabel hudSizeLabel = new UILabel(Translate.translate("Hud.Options.Size"), Assets.font.normal);
		hudSizeLabel.x.left(10);
		
		
		UIGroup hudSizePanel = new UIGroup();
		hudSizePanel.width.set(255);
		hudSizePanel.x.left(10);
		hudSizePanel.y.bottom(10);
		hudSizePanel.height.set(80);
		{
			// All three buttons share this array, so any tap can re-check all three through
			// updateHudSizeButtons and leave only the chosen size checked.
			final UIButton[] hudSizeButtons = new UIButton[3];
			final UIButton hudSmallButton = hudSizeButtons[0] = hudSizePanel.add(new UIButton(Assets.hud.slotActionUp, Assets.hud.slotActionDown));
			hudSmallButton.setSize(80, 80);
			hudSmallButton.add(new UIImage(Assets.hud.hudSizes.get(Settings.HudSize.Small)));
			hudSmallButton.checked = (C.settings.hudSize == Settings.HudSize.Small);
			hudSmallButton.listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer)
					{
					// Order per tap: store the size, update the three checks, save, then rescale
					// the HUD with the chosen size's scale.
					C.settings.hudSize = Settings.HudSize.Small;
					updateHudSizeButtons(hudSizeButtons);
					C.settings.save();
					C.resizeHud(C.settings.hudSize.scale);
					}
				};

			final UIButton hudMediumButton = hudSizeButtons[1] = hudSizePanel.add(new UIButton(Assets.hud.slotActionUp, Assets.hud.slotActionDown));
			hudMediumButton.setSize(80, 80);
			hudMediumButton.x.center();
			hudMediumButton.add(new UIImage(Assets.hud.hudSizes.get(Settings.HudSize.Medium)));
			hudMediumButton.checked = (C.settings.hudSize == Settings.HudSize.Medium);
			hudMediumButton.listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer)
					{
					C.settings.hudSize = Settings.HudSize.Medium;
					updateHudSizeButtons(hudSizeButtons);
					C.settings.save();
					C.resizeHud(C.settings.hudSize.scale);
					}
				};
				
				
			final UIButton hudLargeButton = hudSizeButtons[2] = hudSizePanel.add(new UIButton(Assets.hud.slotActionUp, Assets.hud.slotActionDown));
			hudLargeButton.setSize(80, 80);
			// In the 255-wide panel the 80-wide buttons sit at the default position, the centre
			// and the right edge.
			hudLargeButton.x.right(0);
			hudLargeButton.add(new UIImage(Assets.hud.hudSizes.get(Settings.HudSize.Large)));
			hudLargeButton.checked = (C.settings.hudSize == Settings.HudSize.Large);
			hudLargeButton.listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer)
					{
					C.settings.hudSize = Settings.HudSize.Large;
					updateHudSizeButtons(hudSizeButtons);
					C.settings.save();
					C.resizeHud(C.settings.hudSize.scale);
					}
				};
			}
			
		
		
		
		{
			quitGameButton = new UIButton(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown);
			quitGameLabel = new UILabel(Translate.translate("Hud.Options.Exit"), Assets.font.normal, true);
			quitGameButton.color(Color.RED);
			quitGameButton.add(quitGameLabel);
			quitGameButton.height.set(80);
			quitGameButton.y.bottom(0);
			quitGameButton.margin(4);
			quitGameButton.listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer)
					{
					AnalyticsManager.event("UIC.Sidebar.Quit", 300);
					// The analytics event is logged before the countdown starts.
					startQuittingGame();
					}
				};
		}
	
		optionsList.add(soundButton);
		optionsList.add(musicButton);
		optionsList.add(vibrateButton);
		optionsList.add(helpersButton);
		optionsList.add(joypadButton);
		optionsList.add(showMinimapButton);
		optionsList.add(hudSizeLabel);
		optionsList.add(hudSizePanel);

		// The quit button goes on the page itself, outside the options stack passed to setContent.
		add(quitGameButton);

		setContent(optionsList);
		}
	
	/**
	 * Index 0 must be Small, 1 Medium and 2 Large, matching how the constructor fills the array.
	 */
	private static void updateHudSizeButtons(UIButton[] buttons)
		{
		buttons[0].checked = (C.settings.hudSize == Settings.HudSize.Small);
		buttons[1].checked = (C.settings.hudSize == Settings.HudSize.Medium);
		buttons[2].checked = (C.settings.hudSize == Settings.HudSize.Large);
		}
	
	 private void startQuittingGame()
		{
		quitting = true;
		// Countdown length in seconds; act subtracts frame time from it.
		quitTimer = 10;
	
		// Disabling the button stops a second tap from restarting the ten-second countdown.
		quitGameButton.enabled = false;
		quitGameButton.opacity = 0.5f;
	
		// Also marks the sidebar as being in the quit countdown.
		getSidebar().setInQuitCountdown(true);
	
		}
	
	@Override
	protected void act(float dt)
		{
		super.act(dt);
	
			if (quitting)
				{
				quitTimer -= dt;
				
			if (quitTimer > 0)
				{
				// Whole seconds rounded up: with 9.3 s left, (int)(9.3 + 1) = 10, and with 0.5 s
				// left the label shows 1 until the timer reaches zero.
				quitGameLabel.setText(Translate.translateFormat("Hud.Options.Quitting", (int)(quitTimer+1)));
				}
			else
				{
				// Reached on the first frame where the timer falls to zero or below.
				quitGame();
				}
			}
		}
	
	
	 private void quitGame()
		{
		// Sign-out is skipped when there is no session, but navigation to the main screen happens
		// either way.
		if (C.session != null)
			{
			C.session.signOut();
			}
		
		C.navigate(new MainScreen());
		}
}
