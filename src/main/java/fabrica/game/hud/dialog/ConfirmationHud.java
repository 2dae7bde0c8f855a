/*
 * A yes/no dialog. open shows a message and stores an action; Yes runs that action and then
 * closes, while No or the inherited header tap only closes. close always drops the stored action,
 * so after dismissal a later Yes tap has nothing to run.
 */
package fabrica.game.hud.dialog;

import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;

public class ConfirmationHud extends DialogHud {

    private final UILabel messageLabel;
    private final UIButton yesButton;
    private UIButton noButton;
    private Runnable action;
    LocalEntity target = null;


    public ConfirmationHud() {
        super("");

        this.visible = false;
        this.height.set(330);
        this.width.set(540);
        this.x.center();
        this.y.set(100, (byte) 3);

        header.setIcon(Assets.hud.iconActionInfo);

        UIGroup innerGroup = body.add(new UIGroup());
        innerGroup.margin(30);

        messageLabel = innerGroup.add(new UILabel("", Assets.font.normal, true));
        messageLabel.marginBottom = 95;
        messageLabel.wrap = true;

        yesButton = innerGroup.add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
        yesButton.add(new UILabel(Translate.translate("Hud.Confirm.Yes"), Assets.font.normal, true));
        yesButton.x.right(0);
        yesButton.setSize(200, 85);
        yesButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // action is null when open was given none or the dialog was already closed, so Yes
                // then only closes.
                if (action != null) {
                    action.run();
                }

                ConfirmationHud.this.close();
            }
        };

        noButton = innerGroup.add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
        noButton.add(new UILabel(Translate.translate("Hud.Confirm.No"), Assets.font.normal, true));
        noButton.x.left(0);
        noButton.setSize(200, 85);
        noButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                ConfirmationHud.this.close();
            }
        };
    }

    public void open(String message, Runnable action) {
        this.messageLabel.setText(message);
        this.action = action;
        super.open();
    }

    @Override
    public void close() {
        super.close();
        // Cleared even when super.close does nothing because the dialog is hidden or still
        // animating.
        action = null;
    }
}
