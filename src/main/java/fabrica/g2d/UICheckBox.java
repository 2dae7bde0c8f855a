/*
 * A button with no images of its own that holds a 50x50 check control and a label offset 50 pixels
 * to its right, vertically centered.
 */
package fabrica.g2d;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.assets.Assets;

public class UICheckBox extends UIButton {

    public UICheckBox(String label, Drawable checked, Drawable unchecked) {
        // The null drawables leave the button's own render to draw nothing, so only the children
        // are visible.
        super(null, null);

        // This gives a fixed 50-pixel height, matching the check control.
        height.set(50);

        UICheck uiCheck = new UICheck(this, checked, unchecked);
        uiCheck.setBounds(0, 0, 50, 50);
        add(uiCheck);

        UILabel uiLabel = new UILabel(label, Assets.font.normal);
        uiLabel.y.center();
        uiLabel.marginLeft = 50;
        add(uiLabel);
    }
}
