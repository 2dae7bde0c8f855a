/*
 * A 75-tall sidebar option button whose label is indented 30 from its left edge; a tap runs the
 * given action.
 */
package fabrica.game.hud.sidebar;

import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;

public class SidebarLink extends UIButton {
    public SidebarLink(String text, final Runnable action) {
        super(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown);
        height.set(75);
        marginLeft = 5;
        marginRight = 5;

        UILabel label = add(new UILabel(text, Assets.font.normal));
        label.marginLeft = 30;
        label.height.set(75);
        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // The action is captured at construction, so a null action fails only when the
                // link is tapped.
                action.run();
            }
        };
    }
}
