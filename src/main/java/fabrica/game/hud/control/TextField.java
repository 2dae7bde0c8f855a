/*
 * Text field in the HUD style with a clear button added inside it, placed 5 from the top.
 */
package fabrica.game.hud.control;

import fabrica.assets.Assets;
import fabrica.g2d.UITextField;
import fabrica.g2d.UITextFieldButton;

public class TextField extends UITextField {
    public TextField() {
        super(Assets.font.normal, Assets.hud.panelText, Assets.hud.panelTextFocus);
        UITextFieldButton clear = add(new UITextFieldButton(this, Assets.hud.iconClearTextfield, Assets.hud.iconClearTextfield, 40));
        clear.y.top(5);
    }
}
