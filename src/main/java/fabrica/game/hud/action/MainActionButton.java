/*
 * A round button that hosts one ground action's button in a centered 100×100 group and starts that
 * action on tap. It hides itself when no action is bound. Through animateShow and act, it can move
 * to a polar offset over a set time. It also refreshes its action whenever the context's player
 * content stamp or item stamp changes.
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

public class MainActionButton extends UIButton {
    private GroundAction action;
    private UIGroup actionGroup;

    public MainActionButton(Drawable up, Drawable down) {
        super(up, down);

        actionGroup = add(new UIGroup());
        actionGroup.setSize(100f, 100f);
        actionGroup.y.center();
        actionGroup.x.center();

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
        // Runs only after animateShow sets a positive duration. Before that, both values are zero
        // and the offset is left untouched.
        if (timer < animationTime) {
            timer += dt;
            // Clamped because the last frame can overshoot; for example, a duration of 0.15 with
            // the timer at 0.16 gives 1.07.
            float progress = timer / animationTime;

            if (progress > 1) {
                progress = 1;
            }

            currentAngle = endAngle * progress + startAngle * (1 - progress);
            // The negated cosine puts angles below π/2 to the left of the anchor. At π/2 the
            // offset points straight up by the radius times the resolution scale.
            offsetX = MathUtils.cos(currentAngle) * -radius * resolution.scale;
            offsetY = MathUtils.sin(currentAngle) * radius * resolution.scale;
        }

        // A content change also resyncs the item stamp, so only one refresh happens per frame.
        if (playerContentLastModified != C.context.getPlayerContentLastModified()) {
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
        actionGroup.clear();

        if (action == null) {
            // With no action the whole button is hidden rather than dimmed.
            visible = false;
        } else {
            visible = true;

            action.asSecondaryAction();
            actionGroup.add(action.button);
            action.button.invalidate();
        }
    }

    public GroundAction getAction() {
        return action;
    }

    public void animateShow(float time, float angle, float radius) {
        // Resetting the timer restarts the movement from its beginning on the next act.
        animationTime = time;
        timer = 0;

        startAngle = angle;
        endAngle = angle;
        this.radius = radius;
    }
}
