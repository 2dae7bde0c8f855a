package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Places its visible children one after another, top to bottom (Vertical) or left to right
 * (Horizontal), spacing apart, and sizes itself to them along that axis. The layout runs whenever
 * the stack is invalidated, for example by add(), and on layout().
 */
public class UIStack extends UIControl {
   public Orientation orientation = Orientation.Vertical;
   public float spacing;

   public void layout() {
      float pos = 0;
      boolean first = true;
      for (int i = 0; i < children.size; i++) {
         UIControl child = children.get(i);
         if (!child.visible) {
            continue;
         }

         if (!first) {
            pos += spacing;
         }
         first = false;

         if (orientation == Orientation.Horizontal) {
            child.x.left(pos);
            pos += child.width.value;
         } else {
            child.y.top(pos);
            pos += child.height.value;
         }
      }

      if (orientation == Orientation.Horizontal) {
         width.set(pos);
      } else {
         height.set(pos);
      }
      invalidate();
   }

   @Override
   protected void update(UIContext context, float dt) {
      if (invalidated) {
         layout();
      }
      super.update(context, dt);
   }

   @Override
   protected void act(float dt) {
   }

   @Override
   protected void renderHudLayer(SpriteBatch spriteBatch) {
   }

   @Override
   protected void renderFontLayer(SpriteBatch spriteBatch) {
   }
}
