/*
 * A sidebar page with a 75-tall title row above a content panel. When canGoBack is true the title
 * becomes a button, prefixed with a back arrow, that returns the owning sidebar to its previous
 * page; otherwise it is a plain label. setContent swaps out the content panel's children.
 */
package fabrica.game.hud.sidebar;

import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;

public class SidebarPage extends UIGroup {

    private SidebarHud sidebar;
    private UIGroup contentPanel;

    public SidebarPage(final SidebarHud sidebar, String title, boolean canGoBack) {
        this.sidebar = sidebar;

        margin(10);

        if (canGoBack) {
            UIButton backButton = add(new UIButton(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown));
            backButton.height.set(75);
            backButton.marginRight = 75;
            backButton.y.top(0);
            backButton.x.left(0);
            backButton.listener = new UIListener() {
                @Override
                public void onTap(UIControl sender, float x, float y, int pointer) {
                    sidebar.back();
                }
            };

            UILabel label = backButton.add(new UILabel("\u00ab " + title, Assets.font.normal));
            label.height.set(75);
            label.y.top(0);
            label.x.left(10);
        } else {
            UILabel label = add(new UILabel(title, Assets.font.normal));
            label.height.set(75);
            label.y.top(0);
            label.x.left(10);
        }

        contentPanel = add(new UIGroup());
        // The 75 top margin places the content below the title row, which is also 75 tall.
        contentPanel.marginTop = 75;
        contentPanel.marginLeft = 5;
        contentPanel.marginRight = 5;
    }

    public void setContent(UIControl content) {
        // Clearing first means the panel holds only the content passed in.
        contentPanel.clear();
        contentPanel.add(content);
    }

    public UIGroup getContentPanel() {
        return contentPanel;
    }

    public SidebarHud getSidebar() {
        return sidebar;
    }
}
