/*
 * Draws an optional Drawable that fills the control's computed bounds in the HUD layer. One
 * constructor can also give it a square size and center it on both axes.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class UIImage extends UIControl {
   public Drawable drawable;

   public UIImage(final Drawable image) {
      this.drawable = image;
   }

   public UIImage(final Drawable image, float size, boolean center) {
      this.drawable = image;
      // Size is in unscaled units; update multiplies it by the resolution scale and the control's
      // own scale.
      this.setSize(size, size);
      if (center) {
         this.x.center();
         this.y.center();
      }
   }

   public UIImage() {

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
