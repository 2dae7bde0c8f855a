/*
 * Builds the support sidebar page: a top-aligned stack with one link. Tapping the link sends a
 * Support message of type Trapped over the current session, then logs an analytics event.
 */
package fabrica.game.hud.sidebar.page;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.message.Support;
import fabrica.g2d.UIStack;
import fabrica.game.hud.sidebar.SidebarHud;
import fabrica.game.hud.sidebar.SidebarLink;
import fabrica.game.hud.sidebar.SidebarPage;
import fabrica.i18n.Translate;

public class SidebarSupport extends SidebarPage
	{
	public SidebarSupport(final SidebarHud sidebar)
		{
		super(sidebar, Translate.translate("Hud.Sidebar.Support"), true);

		
		UIStack optionsList = new UIStack();
		optionsList.y.top(0);

		SidebarLink trappedButton = new SidebarLink(Translate.translate("Hud.Support.Trapped"), new Runnable()
		{
			public void run()
				{
				Support support = new Support();
				support.type = Support.Trapped;

				// The message is sent before the analytics event is logged, so an exception thrown
				// by send also skips the event.
				C.session.send((byte) 31, support);
				
				AnalyticsManager.event("UIC.Support.Trapped", 100);
				}
		});
		

		optionsList.add(trappedButton);
		
		
		
		setContent(optionsList);

		
		}

		
	}
