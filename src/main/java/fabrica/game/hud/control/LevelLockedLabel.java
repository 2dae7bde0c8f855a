/*
 * Displays a lock badge beside red text, either a level requirement or any given string,
 * optionally on a dark translucent background. It starts hidden, and each setter makes it visible
 * before changing the text.
 */
package fabrica.game.hud.control;

import com.badlogic.gdx.graphics.Color;

import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.i18n.Translate;

public class LevelLockedLabel extends UIGroup {
    private UIIcon badge;
    private UILabel label;

    public LevelLockedLabel () {
        this(true);
    }

    public LevelLockedLabel (boolean withBackground) {
        height.set(25);

        if (withBackground) {
            UIImage bg = add(new UIImage(Assets.hud.white));
            bg.color(10, 10, 10);
            bg.opacity = 0.8f;
        }

        badge = add(new UIIcon(Assets.icons.badgeLock));
        badge.setSize(25, 25);
        badge.x.left(5);

        label = add(new UILabel("", Assets.font.normal));
        label.color(Color.RED);
        label.height.fill();
        // The 35 offset clears the badge, which sits 5 from the left and is 25 wide, leaving a gap
        // of 5.
        label.marginLeft = 35;

        visible = false;
    }

    public void setByDna (Dna itemDna) {
        visible = true;
        label.setText(Translate.translateFormat("Hud.Level", itemDna.requiredLevel));
    }

    public void setValue (byte requiredLevel) {
        visible = true;
        label.setText(Translate.translateFormat("Hud.Level", requiredLevel));
    }

    /**
     * Width becomes badge width plus text width plus 10, for example 25 + 60 + 10 = 95. Call it
     * after the text is set so the measured width is current.
     */
    public void setToTextWidth () {
        float tw = label.setToTextWidth();
        width.set(badge.width.value + tw + 10);
    }

    public void setValue (String text) {
        visible = true;
        label.setText(text);
    }
}
