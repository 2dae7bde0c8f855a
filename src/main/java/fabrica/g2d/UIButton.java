/*
 * A touchable button for libGDX input. touchDown takes focus when the touch hits the button and,
 * if a listener is set, reports the touch and starts long-press timing. act advances the blink and
 * fires onLongPress once after longPressTime. touchDragged stops long-press timing once the touch
 * has moved past a threshold, and touchUp releases focus and reports a tap on release inside the
 * bounds before longPressTime. renderHudLayer picks among four drawables by focus, touch state and
 * checked.
 */
package fabrica.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class UIButton extends UIControl {

    /**
     * While blink is true, act oscillates opacity between 0.2 and 1.0, with one cycle about every
     * 0.79 s (2π/8).
     */
    public boolean blink;
    private float blinkTimer;
    /**
     * This effect is shared by every button and runs on each hit touch-down that has a listener.
     */
    public static UIEffect globalTouchEffect;

    private float lastX, lastY;
    private float longPressTimer;
    private boolean longPressing;
    /**
     * The pointer of the latest touch-down, recorded even when the touch misses.
     */
    private int touchedPointer;

    public boolean checked;

    public Drawable regionUpDrawable;
    public Drawable regionDownDrawable;
    public Drawable checkedUpDrawable;
    public Drawable checkedDownDrawable;

    public UIButton(Drawable regionUpDrawable, Drawable regionDownDrawable) {
        this(regionUpDrawable, regionDownDrawable, null);
    }

    public UIButton(Drawable regionUpDrawable, Drawable regionDownDrawable, Drawable checkedRegionDrawable) {
        this.regionUpDrawable = regionUpDrawable;
        this.regionDownDrawable = regionDownDrawable;
        checkedUpDrawable = checkedRegionDrawable;
        this.checkedDownDrawable = regionDownDrawable;
    }

    public UIButton(Drawable regionUpDrawable, Drawable regionDownDrawable, Drawable checkedUpDrawable, Drawable checkedDownDrawable) {
        this.regionUpDrawable = regionUpDrawable;
        this.regionDownDrawable = regionDownDrawable;
        this.checkedUpDrawable = checkedUpDrawable;
        this.checkedDownDrawable = checkedDownDrawable;
    }

    @Override
    protected void act(float delta) {
        if (blink) {
            blinkTimer += delta;
            opacity = 0.6f + MathUtils.sin(blinkTimer * 8) * 0.4f;
        } else if (blinkTimer > 0) {
            blinkTimer = 0;
            opacity = 1;
        }

        // longPressing is cleared before the callback, so onLongPress fires at most once per
        // press.
        if (focused == this && longPressing) {
            longPressTimer += delta;
            if (longPressTimer > longPressTime) {
                longPressing = false;
                if (listener != null) {
                    listener.onLongPress(this, touchedPointer);
                }
            }
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The pointer is stored before the hit test, so a touch-down elsewhere replaces it.
        touchedPointer = pointer;
        if (hit(screenX, screenY)) {
            focused = this;
            lastX = screenX;
            lastY = screenY;

            if (listener != null) {
                listener.onTouchDown(this, screenX, screenY, pointer);

                if (globalTouchEffect != null) {
                    globalTouchEffect.execute(this);
                }

                // Long-press timing is started only when a listener exists to receive it.
                longPressTimer = 0;
                longPressing = true;
            }
            return true;
        } else {
            return super.touchDown(screenX, screenY, pointer, button);
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Any touch-up stops long-press timing, whichever pointer or control it belongs to.
        longPressing = false;
        if (focused == this) {
            // While a drag is active, focus is kept and no up or tap is reported. The event goes
            // to super instead.
            if (dragging == null) {
                focused = null;

                if (listener != null) {
                    listener.onTouchUp(this, screenX, screenY, pointer);
                }

                if (hit(screenX, screenY)) {
                    if (listener != null) {
                        // A press held past longPressTime has already been reported as a long
                        // press, so no tap follows it.
                        if (longPressTimer < longPressTime) {
                            listener.onTap(this, screenX, screenY, pointer);
                        }
                    }
                    // A release outside the bounds falls through to super after onTouchUp.
                    return true;
                }
            }
        }

        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer == touchedPointer && dragging == null && focused == this) {
            // lastX and lastY are not updated here, so the distance is always measured from the
            // touch-down point. Once it is past the threshold, onDrag fires on every later move.
            float dx = screenX - lastX;
            float dy = screenY - lastY;
            // squared distance threshold before a drag cancels the long press
            if (dx * dx + dy * dy > UIControl.DRAGGING_THRESHOLD) {
                longPressing = false;
                if (listener != null) {
                    listener.onDrag(this, screenX, screenY, pointer);
                }
            }
        }
        // Drags are always forwarded to super as well.
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    protected void renderHudLayer(SpriteBatch spriteBatch) {

        Drawable current = null;

        if (focused == this) {
            // isTouched reports whether any pointer is down, not only this button's pointer.
            if (Gdx.input.isTouched()) {
                if (checked) {
                    current = checkedDownDrawable;
                } else {
                    current = regionDownDrawable;
                }
            } else {
                if (checked) {
                    current = checkedUpDrawable;
                } else {
                    current = regionUpDrawable;
                }
            }
        } else if (checked) {
            // A checked button shows its checked-up image even when it is not focused.
            current = checkedUpDrawable;
        }

        // If the chosen state has no drawable, such as when the checked drawables are null, the up
        // image is used.
        if (current == null) {
            current = regionUpDrawable;
        }

        if (current != null) {
            current.draw(spriteBatch, actualX, actualY, actualWidth, actualHeight);
        }
    }

    @Override
    protected void renderFontLayer(SpriteBatch spriteBatch) {
    }

}
