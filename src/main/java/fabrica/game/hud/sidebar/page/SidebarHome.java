/*
 * Builds the root sidebar page: a top-aligned stack holding one link that logs an analytics event
 * and then opens a settings page in the sidebar.
 */
package fabrica.game.hud.sidebar.page;

import fabrica.analytics.client.AnalyticsManager;
import fabrica.g2d.UIButton;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIStack;
import fabrica.game.hud.sidebar.SidebarHud;
import fabrica.game.hud.sidebar.SidebarLink;
import fabrica.game.hud.sidebar.SidebarPage;
import fabrica.i18n.Translate;

public class SidebarHome extends SidebarPage
{
	private UIButton quitGameButton;
	private UILabel quitGameLabel;
	private int quitSeconds;
	private float quitTimer;
	
	public SidebarHome(final SidebarHud sidebar)
	{
		super(sidebar, Translate.translate("Hud.Sidebar"), false);
		
		UIStack links = new UIStack();
		links.y.top(0);
		
		setContent(links);
		
		SidebarLink settingsButton = new SidebarLink(Translate.translate("Hud.Sidebar.Settings") + " \u00BB", new Runnable() {
			@Override
			public void run()
			{
				AnalyticsManager.event("UIC.Sidebar.Settings", 300);
				// Show the settings page
				sidebar.go(new SidebarSettings(sidebar));
			}
		});
		
		links.add(settingsButton);
	}
}
