/*
 * Draws the box part of a UICheckBox. Each frame, renderHudLayer reads owner.checked and draws the
 * matching drawable over the actual bounds. It keeps no state of its own, and a null drawable
 * simply draws nothing for that state.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * The box of a UICheckBox: shows the checked or the unchecked drawable after its owner's state.
 */
public class UICheck extends UIControl {
   private final UICheckBox owner;
   private final Drawable checked;
   private final Drawable unchecked;

   public UICheck(UICheckBox owner, Drawable checked, Drawable unchecked) {
      this.owner = owner;
      this.checked = checked;
      this.unchecked = unchecked;
   }

   @Override
   protected void act(float dt) {
   }

   @Override
   protected void renderHudLayer(SpriteBatch spriteBatch) {
      final Drawable drawable = owner.checked ? checked : unchecked;
      if (drawable != null) {
         drawable.draw(spriteBatch, actualX, actualY, actualWidth, actualHeight);
      }
   }

   @Override
   protected void renderFontLayer(SpriteBatch spriteBatch) {
   }
}
