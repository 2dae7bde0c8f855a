/*
 * Draws an optional Drawable stretched over the control's computed bounds in the HUD layer; it
 * does nothing per frame and draws nothing in the font layer.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class UIIcon extends UIControl {
   public Drawable drawable;

   public UIIcon() {

   }

   public UIIcon(final Drawable image) {
      this.drawable = image;
   }

   @Override
   protected void act(float dt) {

   }

   @Override
   protected void renderHudLayer(SpriteBatch spriteBatch) {
      if (drawable != null) {
         drawable.draw(spriteBatch, actualX, actualY, actualWidth, actualHeight);
      }
   }

   @Override
   protected void renderFontLayer(SpriteBatch spriteBatch) {

   }
}
