/*
 * A 320-wide sidebar pinned to the top-right corner that starts hidden and opens on the settings
 * page. open and close only toggle visibility. It also stores a quit-countdown flag that is set
 * and read elsewhere.
 */
package fabrica.game.hud.sidebar;

import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.g2d.UINavigator;
import fabrica.game.hud.sidebar.page.SidebarSettings;

public class SidebarHud extends UINavigator {

    /**
     * Only stored here; nothing in this class acts on it.
     */
    private boolean inQuitCountdown;

    public SidebarHud() {
        add(new UIImage(Assets.hud.panelSettings));
        touchable = true;
        x.right(0);
        y.top(0);
        width.set(320);
        visible = false;

        go(new SidebarSettings(this));
    }

    public void open() {
        visible = true;
    }
    public void close() {
        visible = false;
    }

    public boolean isInQuitCountdown() {
        return inQuitCountdown;
    }

    public void setInQuitCountdown(boolean inQuitCountdown) {
        this.inQuitCountdown = inQuitCountdown;
    }
}
