package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A full-size group that is drawn on its own: the stage draws each layer whole (images, then text)
 * after the ones updated before it, so a later layer covers both the images and the text of the
 * earlier ones.
 */
public class UILayer extends UIGroup {

   @Override
   protected void update(UIContext context, float dt) {
      context.addLayer(this);
      super.update(context, dt);
   }

   // The parent's passes skip the layer; the stage calls draw().
   @Override
   protected void drawHudLayer(SpriteBatch spriteBatch) {
   }

   @Override
   protected void drawFontLayer(SpriteBatch spriteBatch) {
   }

   @Override
   protected void drawFontLightLayer(SpriteBatch spriteBatch) {
   }

   void draw(SpriteBatch spriteBatch) {
      for (UIControl control = parent; control != null; control = control.parent) {
         if (!control.visible) {
            return;
         }
      }

      super.drawHudLayer(spriteBatch);
      super.drawFontLayer(spriteBatch);
      super.drawFontLightLayer(spriteBatch);
   }
}
