package fabrica.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

/**
 * Shows its content through its own bounds. The content is pinned to the top-left corner and moved
 * by the scroll amounts, in pixels: scrollY moves it up, scrollX moves it left. Dragging a touch
 * that began inside scrolls along the enabled axes, kept within the content; scrollTo* set the
 * amounts as given.
 */
public class UIScrollView extends UIControl {
   public boolean verticalScroll = true;
   public boolean horizontalScroll = false;

   private final UIControl content;
   private float scrollX;
   private float scrollY;

   private int touchPointer = -1;
   private float lastX;
   private float lastY;
   private boolean scrolling;
   private final Rectangle scissors = new Rectangle();

   public UIScrollView(UIControl content) {
      this.content = content;
      content.x.left(0);
      content.y.top(0);
      add(content);
   }

   public void scrollTo(float x, float y) {
      scrollX = x;
      scrollY = y;
   }

   public void scrollToHorizontally(float x) {
      scrollX = x;
   }

   public void scrollToVertically(float y) {
      scrollY = y;
   }

   @Override
   protected void update(UIContext context, float dt) {
      content.offsetX = -scrollX;
      content.offsetY = scrollY;
      super.update(context, dt);
   }

   @Override
   protected void act(float dt) {
   }

   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      if (!hit(screenX, screenY)) {
         return false;
      }

      final boolean result = super.touchDown(screenX, screenY, pointer, button);
      if (!(verticalScroll || horizontalScroll)) {
         return result;
      }

      touchPointer = pointer;
      lastX = screenX;
      lastY = screenY;
      scrolling = false;
      return true;
   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      if (pointer == touchPointer) {
         touchPointer = -1;
      }
      return super.touchUp(screenX, screenY, pointer, button);
   }

   /**
    * Children see the move first; a drag they start (dragging) is not a scroll. Once a move passes
    * the threshold the touch scrolls and the touched child loses its focus, so it gives no tap.
    */
   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
      boolean result = super.touchDragged(screenX, screenY, pointer);
      if (pointer != touchPointer || dragging != null) {
         return result;
      }

      final float dx = screenX - lastX;
      final float dy = screenY - lastY;
      if (!scrolling && dx * dx + dy * dy > UIControl.DRAGGING_THRESHOLD) {
         scrolling = true;
         for (UIControl control = focused; control != null; control = control.parent) {
            if (control == this) {
               focused = null;
               break;
            }
         }
      }

      if (scrolling) {
         lastX = screenX;
         lastY = screenY;
         if (horizontalScroll) {
            scrollX = Math.max(0, Math.min(scrollX - dx, content.actualWidth - actualWidth));
         }
         if (verticalScroll) {
            scrollY = Math.max(0, Math.min(scrollY + dy, content.actualHeight - actualHeight));
         }
      }
      return true;
   }

   /**
    * The mouse wheel scrolls the view under the pointer, 50 units a step, within the content.
    */
   @Override
   public boolean scrolled(int amount) {
      if (verticalScroll && hit(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
         scrollY = Math.max(0, Math.min(scrollY + amount * 50 * resolution.scale, content.actualHeight - actualHeight));
      }
      return super.scrolled(amount);
   }

   // Children are drawn only inside the view.
   @Override
   protected void drawHudLayer(SpriteBatch spriteBatch) {
      if (clip(spriteBatch)) {
         super.drawHudLayer(spriteBatch);
         unclip(spriteBatch);
      }
   }

   @Override
   protected void drawFontLayer(SpriteBatch spriteBatch) {
      if (clip(spriteBatch)) {
         super.drawFontLayer(spriteBatch);
         unclip(spriteBatch);
      }
   }

   @Override
   protected void drawFontLightLayer(SpriteBatch spriteBatch) {
      if (clip(spriteBatch)) {
         super.drawFontLightLayer(spriteBatch);
         unclip(spriteBatch);
      }
   }

   private boolean clip(SpriteBatch spriteBatch) {
      spriteBatch.flush();
      scissors.set(actualX, actualY, actualWidth, actualHeight);
      return ScissorStack.pushScissors(scissors);
   }

   private void unclip(SpriteBatch spriteBatch) {
      spriteBatch.flush();
      ScissorStack.popScissors();
   }

   @Override
   protected void renderHudLayer(SpriteBatch spriteBatch) {
   }

   @Override
   protected void renderFontLayer(SpriteBatch spriteBatch) {
   }
}
