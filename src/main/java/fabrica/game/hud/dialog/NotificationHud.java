/*
 * Shows a centered dialog with a title, an optional icon, a wrapped message and a single confirm
 * button. open with arguments waits delayTime seconds on a new thread, then posts back to the
 * libGDX application thread to fill in the title, message and icon and show the dialog. Tapping
 * confirm closes the dialog and logs an analytics event with the message text. close also calls
 * dequeueNotification on the notification manager.
 */
package fabrica.game.hud.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.message.Notification;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.i18n.Translate;

/**
 * Simple dialog with one button to close
 */
public class NotificationHud extends DialogHud {
    private final UIIcon icon;
    private final UILabel messageLabel;
    private final UIButton confirmButton;

    public NotificationHud () {
        super("");
        visible = false;

        height.set(330);
        width.set(640);
        x.center();

        y.set(100, (byte) 3);

        icon = add(new UIIcon());
        icon.setSize(50, 50);
        icon.x.center();
        icon.y.top(90);

        messageLabel = add(new UILabel("", Assets.font.normal, true));
        messageLabel.margin(50);
        // A bottom margin of 100 keeps the text above the confirm button, whose top sits at 20 +
        // 60 = 80 from the bottom.
        messageLabel.marginBottom = 100;
        messageLabel.wrap = true;

        confirmButton = add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
        confirmButton.add(new UILabel(Translate.translate("Hud.Notification.Confirm"), Assets.font.normal, true));
        confirmButton.x.center();
        confirmButton.y.bottom(20);
        confirmButton.setSize(180, 60);
        confirmButton.listener =  new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // The label still holds the message after close, so the analytics event records
                // the text that was just shown.
                close();
                AnalyticsManager.event("UIC.NotificationConfirm", 300, "message", messageLabel.getText());
            }
        };
    }

    /**
     * delayTime is in seconds, so 1.5 becomes a 1500 ms sleep; if the wait is interrupted, the
     * stack trace is printed and the dialog is still shown.
     */
    public void open(final Notification.NotificationCategory category, final String message, final Drawable iconDrawable, final boolean userBigIcon, final float delayTime) {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep((long)(delayTime * 1000));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Widget changes go through postRunnable so they run on the libGDX application
                // thread, not on the sleeping thread.
                Gdx.app.postRunnable( new Runnable() {
                    @Override
                    public void run() {
                        setAccomplishment(category, message, iconDrawable, userBigIcon);
                        open();
                    }
                });
            }
        }.start();
    }

    @Override
    public void close() {
        super.close();

        // Dequeuing here rather than in the button listener means every close, by any caller,
        // reaches the notification manager.
        C.notificationManager.dequeueNotification();
    }

    /**
     * Only the Accomplishment category gets the accomplishment title; any other value, null
     * included, gets the notice title.
     */
    private void setAccomplishment (Notification.NotificationCategory category, String message, Drawable iconDrawable, boolean userBigIcon) {
        if (category == Notification.NotificationCategory.Accomplishment) {
            setTitle(Translate.translate("Hud.AccomplishmentTitle"));
        } else {
            setTitle(Translate.translate("Hud.NoticeTitle"));
        }
        messageLabel.setText(message);

        icon.drawable =  iconDrawable;
        if (userBigIcon) {
            icon.setSize(100, 100);
        } else {
            icon.setSize(50, 50);
        }

        // adjust place of message text
        if (icon.drawable == null) {
            messageLabel.marginTop = 50;
        } else {
            // The message starts below the icon, so a big icon gives 100 + 50 = 150 and a small
            // one 50 + 50 = 100; with no drawable it is 50 whatever the icon size.
            messageLabel.marginTop = icon.height.value + 50;
        }

        // Relayout is requested so the new title, text, icon size and margin take effect.
        invalidate();
    }
}
