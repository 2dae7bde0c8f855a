package fabrica.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * A bar filled to position (0 to 1) in the given direction: the back drawable tinted with
 * backgroundColor over the whole bar, the front drawable tinted with foregroundColor over the
 * filled part, inset by padding. setPosition moves the fill there over some seconds.
 */
public class UIProgressBar extends UIControl {
   public Direction direction = Direction.LeftToRight;
   public final Color foregroundColor = new Color(Color.WHITE);
   public final Color backgroundColor = new Color(Color.WHITE);
   public float padding;
   public float position;

   private final Drawable back;
   private final Drawable front;
   private float targetPosition;
   private float speed;

   public UIProgressBar(Drawable back, Drawable front) {
      this.back = back;
      this.front = front;
   }

   /**
    * Moves position to target at a steady speed, arriving after the given seconds.
    */
   public void setPosition(float target, float seconds) {
      targetPosition = target;
      speed = seconds > 0 ? Math.abs(target - position) / seconds : 0;
      if (speed == 0) {
         position = target;
      }
   }

   @Override
   protected void act(float dt) {
      if (speed > 0) {
         if (position < targetPosition) {
            position = Math.min(targetPosition, position + speed * dt);
         } else {
            position = Math.max(targetPosition, position - speed * dt);
         }
         if (position == targetPosition) {
            speed = 0;
         }
      }
   }

   @Override
   protected void renderHudLayer(SpriteBatch spriteBatch) {
      final float alpha = actualOpacity * color.a;
      if (back != null) {
         spriteBatch.setColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a * alpha);
         back.draw(spriteBatch, actualX, actualY, actualWidth, actualHeight);
      }

      final float p = Math.max(0, Math.min(1, position));
      if (front != null && p > 0) {
         final float pad = padding * resolution.scale;
         float x = actualX + pad;
         float y = actualY + pad;
         float w = actualWidth - 2 * pad;
         float h = actualHeight - 2 * pad;
         if (direction == Direction.LeftToRight) {
            w *= p;
         } else if (direction == Direction.RightToLeft) {
            x += w * (1 - p);
            w *= p;
         } else if (direction == Direction.BottomToTop) {
            h *= p;
         } else {
            y += h * (1 - p);
            h *= p;
         }
         spriteBatch.setColor(foregroundColor.r, foregroundColor.g, foregroundColor.b, foregroundColor.a * alpha);
         front.draw(spriteBatch, x, y, w, h);
      }
   }

   @Override
   protected void renderFontLayer(SpriteBatch spriteBatch) {
   }
}
