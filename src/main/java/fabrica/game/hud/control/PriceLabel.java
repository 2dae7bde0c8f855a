/*
 * Shows a price as an optional prefix, a currency icon and the amount, in a horizontal stack 75
 * wide and 25 tall. The two price setters choose the icon and the number text, then show() sizes
 * the amount to its text and lays out the stack again.
 */
package fabrica.game.hud.control;

import com.badlogic.gdx.graphics.Color;

import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIStack;

public class PriceLabel extends UIStack {
    UILabel prefix;
    UIIcon icon;
    UILabel label;

    public PriceLabel () {
        orientation = Orientation.Horizontal;
        spacing = 5;

        width.set(75);
        height.set(25);

        prefix = add(new UILabel("", Assets.font.normal));
        prefix.visible = false;
        prefix.y.center();

        icon = add(new UIIcon());
        icon.width.set(25);
        icon.height.set(25);

        label = add(new UILabel("", Assets.font.normal));
        label.y.center();
    }

    public void setPrefix (String text) {
        prefix.visible = true;
        prefix.setText(text);
        prefix.setToTextWidth();
        layout();
    }

    /**
     * The label is resized before layout() so the stack places items by the new text width.
     */
    private void show () {
        visible = true;
        label.setToTextWidth();
        layout();
        invalidate();
    }

    public void setGamePrice (long value) {
        icon.drawable = Assets.icons.badgeGameCurrency;
        label.setText("" + value);
        show();
    }

    public void setPremiumPrice (long value) {
        icon.drawable = Assets.icons.badgePremiumCurrency;
        label.setText("" + value);
        show();
    }

    /**
     * Only the amount changes color; the prefix keeps its own.
     */
    public void setTextColor (Color color) {
        label.color(color);
    }
}
