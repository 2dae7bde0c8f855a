/*
 * A smaller radial button used by SelectedActionsHud. It hosts one action button in a centered
 * 50×50 group and starts the action on tap. Its act mirrors MainActionButton: a timed
 * interpolation of the polar offset, then refreshes when the context's content or item stamps
 * change. setAction hides the button when cleared, and isAvailable also requires the parent to be
 * visible.
 */
package fabrica.game.hud.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIListener;
import fabrica.game.action.GroundAction;

public class SelectedActionButton extends UIButton {
    private GroundAction action;
    private UIGroup content;

    public SelectedActionButton(Drawable up, Drawable down) {
        super(up, down);

        content = add(new UIGroup());
        content.setSize(50f, 50f);
        content.x.center();
        content.y.center();

        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                if (action != null) {
                    action.startAction();
                }
            }
        };
    }

    private float timer, animationTime, startAngle, endAngle, currentAngle, radius;

    @Override
    protected void act(float dt) {
        if (timer < animationTime) {
            timer += dt;
            // Progress runs from 0 to 1 over animationTime; for example, with 0.15 seconds and a
            // 0.05 second frame, the first step gives one third.
            float progress = timer / animationTime;

            if (progress > 1) {
                progress = 1;
            }

            // Linear blend from startAngle to endAngle. With equal angles, as animateShow sets
            // them, the offset is fixed from the first frame.
            currentAngle = endAngle * progress + startAngle * (1 - progress);
            offsetX = MathUtils.cos(currentAngle) * -radius * resolution.scale;
            offsetY = MathUtils.sin(currentAngle) * radius * resolution.scale;
        }

        if (playerContentLastModified != C.context.getPlayerContentLastModified()) {
            // Resyncing the item stamp here keeps the check below from refreshing again in the
            // same frame.
            playerContentLastModified = C.context.getPlayerContentLastModified();
            playerItemLastModified = C.context.getPlayerItemLastModified();

            if (action != null) {
                action.refresh();
            }
        }

        if (playerItemLastModified != C.context.getPlayerItemLastModified()) {
            playerItemLastModified = C.context.getPlayerItemLastModified();

            if (action != null) {
                action.refresh();
            }
        }
    }

    private long playerContentLastModified, playerItemLastModified;

    public void setAction(GroundAction action) {
        this.action = action;
        // Empties the group so only the new action's button remains inside it.
        content.clear();

        if (action == null) {
            visible = false;
        } else {
            visible = true;

            action.asSecondaryAction();
            content.add(action.button);
            action.button.invalidate();
        }
    }

    public GroundAction getAction() {
        return action;
    }

    /**
     * Whether this button and its parent are visible and an action is set.
     */
    public boolean isAvailable() {
        return parent.visible && visible && action != null;
    }

    public void animateShow(float time, float angle, float radius) {
        // A duration of 0 skips the movement entirely and leaves the previous offset in place.
        animationTime = time;
        timer = 0;

        startAngle = angle;
        endAngle = angle;
        this.radius = radius;
    }

    /**
     * Returns this button itself.
     */
    public UIControl getHelperControl() {
        return this;
    }
}
