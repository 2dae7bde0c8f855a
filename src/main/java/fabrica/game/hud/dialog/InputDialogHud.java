/*
 * A small one-line text prompt that, unlike DialogHud, appears and hides at once without
 * animation. show fills in the title and the field (a null value becomes empty text), stores the
 * callback and focuses the field. Pressing Enter hands the field to the callback and closes, and
 * close drops the callback so it cannot run again.
 */
package fabrica.game.hud.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UITextField;
import fabrica.g2d.UITextFieldButton;

public class InputDialogHud extends UIGroup {

    private UILabel titleLabel;
    private UITextField textField;
    private InputDialogAction action;

    public InputDialogHud() {
        setSize(300, 110);

        x.center();
        y.set(100, (byte) 1);

        visible = false;

        add(new UIImage(Assets.hud.dialogDefault));

        // Add a label for the dialog's title
        titleLabel = add(new UILabel("", Assets.font.normal));
        titleLabel.setSize(300, 50);
        titleLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        titleLabel.y.set(5, (byte) 1);

        // Add a text field for the input
        textField = add(new UITextField(Assets.font.normal, Assets.hud.panelText, Assets.hud.panelTextFocus));
        // Input is limited to 20 characters; the added button uses the clear-text icon.
        textField.setMaxLength(20);
        textField.setBounds(10, 10, 280, 50);
        textField.add(new UITextFieldButton(textField, Assets.hud.iconClearTextfield, Assets.hud.iconClearTextfield, 40));
        textField.listener = new UIListener() {
            @Override
            public boolean onKeyEnter(UIControl sender) {
                // If Enter is pressed with no stored action, such as after close, the dialog only
                // hides.
                if (action != null) {
                    action.execute(textField);
                }

                InputDialogHud.this.close();
                return true;
            }
        };
    }

    // Method to show the input dialog
    public void show(String headline, String value, InputDialogAction action) {
        titleLabel.setText(headline);
        textField.setText(value != null ? value : "");
        this.action = action;
        visible = true;
        textField.focus();
    }

    // Method to hide the input dialog
    public void close() {
        visible = false;
        action = null;
    }

    public interface InputDialogAction {
        void execute(UITextField textField);
    }

}
