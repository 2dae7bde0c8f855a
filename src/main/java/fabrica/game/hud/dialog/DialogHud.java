/*
 * A base dialog that slides in and out. It starts parked below its anchor by its own height; open
 * centres it and close moves it back down, each through a 0.1 animation, and both are ignored
 * while an animation is running. Subclasses fill body, which sits under the header with a
 * resolution-scaled top margin, and tapping the header closes the dialog. The background can be
 * swapped directly or chosen from an entity's dna group.
 */
package fabrica.game.hud.dialog;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;
import fabrica.game.hud.control.HeaderHud;

public class DialogHud extends UIGroup {

    protected HeaderHud header;
    protected UIGroup body;
    private UIImage bg;

    public DialogHud(String title) {
        this(title, Assets.hud.dialogDefault);
    }

    public DialogHud(String title, Drawable background) {
        setSize(530, 600);
        x.center();
        y.bottom(-this.height.value);

        allowDrop = true;
        touchable = true;
        visible = false;

        bg = add(new UIImage(background));
        header = add(new HeaderHud(title));
        header.touchable = true;
        header.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                DialogHud.this.close();
            }
        };

        body = add(new UIGroup());
        body.margin(10);
        body.marginTop = 55 * resolution.invScale;
    }

    public void open() {
        // If the dialog is already visible, open only reasserts visibility and does not move or
        // animate it again.
        if (!isAnimating()) {
            if (!visible) {
                y.center();
                animate(0.1f, new Runnable() {
                    @Override
                    public void run() {
                        header.invalidate();
                    }
                });
            }
            visible = true;
        }
    }

    public void close() {
        // Closing a hidden dialog does nothing, and visible is reset by the callback given to
        // animate rather than here.
        if (visible && !isAnimating()) {
            y.bottom(-this.height.value);
            animate(0.1f, new Runnable() {
                @Override
                public void run() {
                    visible = false;
                }
            });

            if (C.gameHud != null) {
                C.gameHud.layoutChanged();
            }
        }
    }

    public void setBackground(Drawable drawable) {
        bg.drawable = drawable;
    }

    public void setBackground(LocalEntity entity) {
        // Dna in the Player group get the default background. All others get the container
        // background.
        if (Group.hasGroup(entity.dna.group, Group.Player)) {
            setBackground(Assets.hud.dialogDefault);
        } else {
            setBackground(Assets.hud.dialogContainer);
        }
    }

    public void setTitle(String title) {
        header.setTitle(title);
    }

}
