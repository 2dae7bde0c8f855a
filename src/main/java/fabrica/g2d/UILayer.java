package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A full-size group that is drawn on its own: the stage draws the layers in update order, each
 * over the ones before it, and a layer draws each child whole (images, then text), so a later
 * child, such as a dialog over another, covers the text of the earlier ones too.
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
      for (UIControl control = this; control != null; control = control.parent) {
         if (!control.visible) {
            return;
         }
      }

      for (int i = 0; i < children.size; i++) {
         final UIControl child = children.get(i);
         child.drawHudLayer(spriteBatch);
         child.drawFontLayer(spriteBatch);
         child.drawFontLightLayer(spriteBatch);
      }
   }
}
