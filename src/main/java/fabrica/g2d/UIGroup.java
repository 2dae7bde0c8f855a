/*
 * A container that fills its parent by default and, when touchable, turns touches its children do
 * not claim into touch-down, tap, long-press and drag callbacks on its listener. touchDown takes
 * the shared focus and starts the long-press timer, and act advances that timer only while this
 * group is focused. touchDragged cancels the timer once the touch moves past the drag threshold.
 * touchUp releases focus and reports a tap only if the long press has not fired.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class UIGroup extends UIControl {
   private float lastX;
   private float lastY;

   private float longPressTimer;
   private boolean longPressing;
   private int touchedPointer;

   public boolean touchable;

   public UIGroup() {
      this.width.set(1f, Dimension.PERCENT);
      this.height.set(1f, Dimension.PERCENT);
   }

   @Override
   protected void act(float dt) {
      if (focused == this && longPressing) {
         longPressTimer += dt;

         // Example: with longPressTime 0.5 and 0.2s frames, the timer reads 0.2, 0.4 and then 0.6,
         // so the callback fires on the third frame.
         if (longPressTimer > longPressTime) {
            longPressing = false; // the long press fires only once per touch
            if (listener != null) {
               listener.onLongPress(this, touchedPointer);
            }
         }
      }
   }

   @Override
   protected void renderHudLayer(SpriteBatch spriteBatch) {

   }

   @Override
   protected void renderFontLayer(SpriteBatch spriteBatch) {

   }

   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      // The pointer is recorded before the children see the touch, so it changes even when a child
      // claims it.
      this.touchedPointer = pointer;
      boolean result = super.touchDown(screenX, screenY, pointer, button);
      if (!result && touchable && this.hit(screenX, screenY)) {
         result = true;
         focused = this;
         lastX = screenX;
         lastY = screenY;

         longPressTimer = 0;
         longPressing = true;

         if (listener != null) {
            listener.onTouchDown(this, screenX, screenY, pointer);
         }
      }

      return result;
   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      boolean result = super.touchUp(screenX, screenY, pointer, button);
      longPressing = false;
      if (!result && touchable && focused == this) {
         focused = null;
         // A drag does not reset the timer, so a quick release inside the bounds still counts as a
         // tap.
         if (longPressTimer < longPressTime && this.hit(screenX, screenY)) {
            if (listener != null) {
               listener.onTap(this, screenX, screenY, pointer);
            }
            result = true;
         }
      }
      return result;
   }

   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
      if (touchable && pointer == touchedPointer && dragging == null && focused == this) {
         final float dx = screenX - lastX;
         final float dy = screenY - lastY;
         // The threshold is a squared distance measured from the touch-down point, because lastX
         // and lastY are never updated here. Example: dx 12 and dy 13 give 313, which is over 300.
         if ((dx * dx + dy * dy) > UIControl.DRAGGING_THRESHOLD) {
            longPressing = false; // a drag cancels the long press

            if (listener != null) {
               listener.onDrag(this, screenX, screenY, pointer);
            }
         }
      }

      return super.touchDragged(screenX, screenY, pointer);
   }
}
