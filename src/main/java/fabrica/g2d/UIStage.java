package fabrica.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * Root of a screen's UI and its input processor. It covers the whole screen, turns screen y (from
 * the top) into UI y (from the bottom), resolves a drag's drop on the droppable control under the
 * release point, and draws its own controls, then each layer in update order, then the dragged
 * control on top.
 */
public class UIStage extends UIControl {

   public interface StageListener {
      void onStageTouchDown(int x, int y);

      /**
       * Returns true when the error is handled; otherwise the stage throws it on.
       */
      boolean onError(Throwable e);
   }

   public final SpriteBatch spriteBatch;
   public StageListener stageListener;
   private final UIContext context = new UIContext();
   private int screenWidth;
   private int screenHeight;
   private float screenScale;

   public UIStage() {
      this(new SpriteBatch());
   }

   UIStage(SpriteBatch spriteBatch) {
      this.spriteBatch = spriteBatch;
   }

   public void render(float dt) {
      try {
         if (Gdx.graphics.getWidth() != screenWidth || Gdx.graphics.getHeight() != screenHeight
               || resolution.scale != screenScale) {
            screenWidth = Gdx.graphics.getWidth();
            screenHeight = Gdx.graphics.getHeight();
            screenScale = resolution.scale;
            setSize(screenWidth * resolution.invScale, screenHeight * resolution.invScale);
            invalidate();
            spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, screenWidth, screenHeight);
         }

         step(dt);

         // The on-screen keyboard follows the focus of a text field.
         if ((focused instanceof UITextField) != showKeyboard) {
            showKeyboard = !showKeyboard;
            Gdx.input.setOnscreenKeyboardVisible(showKeyboard);
         }

         spriteBatch.begin();
         drawHudLayer(spriteBatch);
         drawFontLayer(spriteBatch);
         drawFontLightLayer(spriteBatch);

         final Array<UILayer> layers = context.getLayers();
         for (int i = 0; i < layers.size; i++) {
            layers.get(i).draw(spriteBatch);
         }

         if (dragging != null && dragging.parent == null) {
            dragging.drawHudLayer(spriteBatch);
            dragging.drawFontLayer(spriteBatch);
            dragging.drawFontLightLayer(spriteBatch);
         }
         spriteBatch.end();
      } catch (RuntimeException e) {
         if (spriteBatch.isDrawing()) {
            spriteBatch.end();
         }
         onError(e);
      }
   }

   /**
    * Lays out and acts the whole tree, collecting its layers, and the dragged control when it
    * belongs to no parent.
    */
   void step(float dt) {
      context.reset();
      update(context, dt);
      if (dragging != null && dragging.parent == null) {
         dragging.update(context, dt);
      }
   }

   private boolean onError(RuntimeException e) {
      if (stageListener != null && stageListener.onError(e)) {
         return true;
      }
      throw e;
   }

   public UIControl focused() {
      return focused;
   }

   public boolean isDragging() {
      return dragging != null;
   }

   /**
    * On the stage the control at a point is the one holding the touch there (the focused
    * control) when it covers the point; otherwise the top-most control hit.
    */
   @Override
   public UIControl findChildAt(float x, float y) {
      if (focused != null && focused.hit(x, y)) {
         return focused;
      }
      return super.findChildAt(x, y);
   }

   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      try {
         final int y = (int) actualHeight - screenY;
         if (stageListener != null) {
            stageListener.onStageTouchDown(screenX, y);
         }
         return super.touchDown(screenX, y, pointer, button);
      } catch (RuntimeException e) {
         return onError(e);
      }
   }

   /**
    * While a control is dragged, the release drops it on the droppable control under the point
    * (if any) and ends the drag.
    */
   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      try {
         final int y = (int) actualHeight - screenY;
         boolean result = super.touchUp(screenX, y, pointer, button);
         if (dragging != null) {
            final UIControl draggable = dragging;
            final UIControl target = findDroppableAt(screenX, y);
            dragging = null;
            focused = null;
            if (target != null && target.listener != null) {
               target.listener.onDrop(draggable, screenX, y, pointer);
            }
            result = true;
         }
         return result;
      } catch (RuntimeException e) {
         return onError(e);
      }
   }

   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
      try {
         return super.touchDragged(screenX, (int) actualHeight - screenY, pointer);
      } catch (RuntimeException e) {
         return onError(e);
      }
   }

   @Override
   public boolean keyDown(int keycode) {
      try {
         return super.keyDown(keycode);
      } catch (RuntimeException e) {
         return onError(e);
      }
   }

   @Override
   public boolean keyTyped(char character) {
      try {
         return super.keyTyped(character);
      } catch (RuntimeException e) {
         return onError(e);
      }
   }

   public void dispose() {
      spriteBatch.dispose();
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
