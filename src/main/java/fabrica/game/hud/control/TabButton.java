/*
 * Tab button of a given size that shows a 50-square icon image over the tab background.
 */
package fabrica.game.hud.control;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIImage;

public class TabButton extends UIButton {

    private final UIImage image;

    public TabButton (float w, float h, Drawable icon) {
        super(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        setSize(w, h);

        image = new UIImage(icon);
        image.setSize(50, 50);
        image.x.set(0, (byte) 3);
        image.y.set(0, (byte) 3);
        add(image);
    }

    /**
     * Swaps only the drawable; the size and position set in the constructor stay the same.
     */
    public void setIcon (Drawable icon) {
        image.drawable = icon;
    }
}
