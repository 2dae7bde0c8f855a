package fabrica.g2d;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * Base node of the UI tree. update() lays out a control before its children, so children always
 * read parent values from the same frame.
 */
public abstract class UIControl implements InputProcessor {
   public static final float DRAGGING_THRESHOLD = 300f; // squared distance a touch must move to count as a drag
   /**
    * focused and dragging are static, so a single control holds them across the whole UI.
    */
   protected static UIControl focused; // control that is being touched (by any pointer)
   protected static UIControl dragging; // control that is being dragged by a pointer
   protected static boolean showKeyboard = false;
   public static Resolution resolution;

   public float longPressTime = 0.5f;

   public final Position x = new Position();
   public final Position y = new Position();
   public final Dimension width = new Dimension();
   public final Dimension height = new Dimension();

   protected float originX; // according to position/align
   protected float originY; // according to position/align

   // these next offset attributes are typically used to set offset positions before setting the target values;
   // it allows for animation starting at the position before reaching the final position
   public float offsetX; // position in relation to parent
   public float offsetY; // position in relation to parent

   // scaled by the resolution scale like the position
   public float marginLeft;
   public float marginTop;
   public float marginRight;
   public float marginBottom;

   protected float actualWidth;
   protected float actualHeight;
   protected float actualX; // absolute, including parent offset
   protected float actualY; // absolute, including parent offset

   private float nextWidth;
   private float nextHeight;

   public float opacity = 1f; // actual opacity will also be influenced by parent control opacity

   protected float actualOpacity;

   protected final Array<UIControl> children = new Array<>(UIControl.class);
   protected boolean invalidated = true;

   public boolean ignoreParentOpacity = false;
   public boolean visible = true;
   public boolean enabled = true;
   private boolean blocked = false;
   protected boolean acting = true;

   public boolean allowDrop = false;

   private final Color tmpColor = new Color(1, 1, 1, 1);
   protected final Color color = new Color(1, 1, 1, 1);
   /**
    * Packed form of the color with its effective alpha. drawHudLayer passes it to the batch.
    */
   protected float colorBits = Color.WHITE.toFloatBits(); // used by GDX

   private boolean initialized = false;
   public float scale = 1;
   public UIControl parent;
   public UIListener listener;

   public UIEffect highlight; // effect applied to highlight the control

   /**
    * Adds the control as a child of this one.
    *
    * @param control The control to be added.
    * @param <T>     The type of the original control element.
    * @return The added control.
    */
   public <T extends UIControl> T add(T control) {
      invalidated = true;
      children.add(control);
      control.parent = this;
      return control;
   }

   /**
    * Removes the specified control from this parent's children. If the specified control was not a child, the
    * children are left unchanged.
    *
    * @param control The control to be removed.
    */
   public void remove(final UIControl control) {
      invalidated = true;
      control.parent = null;
      children.removeValue(control, true);
   }

   /**
    * Removes all children controls from this one.
    */
   public void clear() {
      invalidated = true;
      for (int i = 0; i < children.size; i++) {
         children.get(i).parent = null; // removes reference to parent
      }

      children.clear();
   }

   /**
    * Invalidates this control and its children and allows to be updated (positions will be recalculated).
    */
   public void invalidate() {
      invalidated = true;
   }

   protected abstract void act(float dt);

   /**
    * Rendering phase.
    *
    * @param spriteBatch to be used to draw control/widget.
    */
   protected abstract void renderHudLayer(SpriteBatch spriteBatch);

   protected abstract void renderFontLayer(SpriteBatch spriteBatch);

   /**
    * Renders any special font layer over a light map (not all widgets may need this).
    *
    * @param spriteBatch to be used to renderer a widget.
    */
   protected void renderFontLightLayer(SpriteBatch spriteBatch) {

   }

   /**
    * Updates actual position by using desired parent's position and size and align. It also updates all the positions
    * and sizes of its children.
    *
    * @param context is a simple dto object that can be used to wrap any object needed for the update phase.
    * @param dt      delta time.
    */
   protected void update(UIContext context, float dt) {
      // Kept so the hidden branch below can tell the frame on which acting dropped.
      boolean wasActing = acting;
      if (parent == null) {
         acting = enabled && visible;
      } else {
         acting = parent.acting && enabled && visible;
      }

      float nextOpacity;

      if (parent != null && !ignoreParentOpacity) {
         nextOpacity = this.opacity * parent.actualOpacity;
      } else {
         nextOpacity = this.opacity;
      }

      // A block lasts only until the next font pass, because drawFontLayer and drawFontLightLayer
      // clear it.
      if (blocked) {
         acting = false;
      }

      // A hidden control skips layout. Its children are updated once more, on the frame acting
      // drops, so they also stop acting. After that they are not updated at all.
      if (initialized && !acting && !visible) {
         // just hidden: children are updated once more so they stop acting as well
         if (wasActing) {
            for (int i = 0; i < children.size; i++) {
               children.get(i).update(context, dt);
            }
         }
      } else {
         // A control that is disabled but visible still lays out. It only skips act().
         if (acting && visible) {
            act(dt);
         }

         if (invalidated) {
            // Absolute units get both scales. For example, resolution scale 2 and own scale 1 turn
            // x.value 10 into originX 20.
            final float actualScale = resolution.scale * this.scale;
            originX = x.value * actualScale;
            originY = y.value * actualScale;
            nextWidth = width.value * actualScale;
            nextHeight = height.value * actualScale;

            if (parent != null) {
               // Percent sizes are fractions of the parent's actual size, which is already scaled.
               // For example, 0.5 of a 800-wide parent gives 400, with no second scaling.
               if (width.unit == Dimension.PERCENT) {
                  nextWidth = parent.actualWidth * width.value; // overriding and updating actualWidth (will also cascade to sub-children)
               }

               if (height.unit == Dimension.PERCENT) {
                  nextHeight = parent.actualHeight * height.value; // overriding and updating actualHeight (will also cascade to sub-children)
               }

               // aligning originY (bottom) base (pivot)
               if (y.align == Position.TOP) {
                  originY = parent.actualHeight - originY - nextHeight;
               } else if (y.align == Position.CENTER) {
                  // With parent height 600 and height 100, centering adds (600 - 100) / 2 = 250 to
                  // the y offset.
                  originY = originY + (parent.actualHeight - nextHeight) / 2;
               }

               // aligning originX (left) base (pivot)
               if (x.align == Position.RIGHT) {
                  originX = parent.actualWidth - originX - nextWidth;
               } else if (x.align == Position.CENTER) {
                  originX = originX + (parent.actualWidth - nextWidth) / 2;
               }
            }

            // applying margins
            originX += marginLeft * actualScale;
            originY += marginBottom * actualScale;
            nextHeight -= (marginTop + marginBottom) * actualScale;
            nextWidth -= (marginLeft + marginRight) * actualScale;
         }

         // This interpolates linearly from the captured begin values to the freshly computed
         // targets. It never runs before the first layout.
         if (animationTime < animationEndTime && initialized) {
            float nextX = originX + offsetX;
            float nextY = originY + offsetY;

            if (parent != null) {
               nextX += parent.actualX;
               nextY += parent.actualY;
            }

            float t;

            // Time advances before t is computed, so the first frame already moves. For a 0.5
            // duration and dt 0.1, t = 0.2 and the result is 0.2 * target + 0.8 * begin.
            animationTime += dt;

            t = animationTime / animationEndTime;
            if (t >= 1f) {
               t = 1f;
               // When the animation finishes, the next frame recomputes layout without
               // interpolation, and onComplete runs only once.
               invalidated = true;
               if (animationOnComplete != null) {
                  final Runnable onComplete = animationOnComplete;
                  animationOnComplete = null;
                  onComplete.run();
               }
            }

            actualX = nextX * t + animationBeginX * (1f - t);
            actualY = nextY * t + animationBeginY * (1f - t);

            actualWidth = nextWidth * t + animationBeginWidth * (1f - t);
            actualHeight = nextHeight * t + animationBeginHeight * (1f - t);

            actualOpacity = nextOpacity * t + animationBeginOpacity * (1f - t);
         } else {
            // Absolute position is origin + offset + the parent's absolute position.
            actualX = originX + offsetX;
            actualY = originY + offsetY;

            if (parent != null) {
               actualX += parent.actualX;
               actualY += parent.actualY;
            }

            actualWidth = nextWidth;
            actualHeight = nextHeight;
            actualOpacity = nextOpacity;
         }

         // Runs after actualOpacity is final for this frame.
         updateAlpha(); // color/alpha


         // update children
         for (int i = 0; i < children.size; i++) {
            // Children depend on this control's actual values, so they must relayout while it is
            // invalidated or animating.
            if (invalidated || animationTime < animationEndTime) {
               children.get(i).invalidated = true;
            }

            children.get(i).update(context, dt);
         }

         if (highlight != null) {
            highlight.act(this, dt);
         }

         // On the first layout, a deferred animate() captures its begin values from the computed
         // layout. Otherwise the begin values are seeded with the current layout.
         if (!initialized) {
            initialized = true;
            if (initializeCallback != null) {
               initializeCallback.run();
               initializeCallback = null;
            } else {
               animationBeginX = actualX;
               animationBeginY = actualY;
               animationBeginWidth = actualWidth;
               animationBeginHeight = actualHeight;
            }
         }

         // Cleared only after the children loop, because the loop reads it.
         invalidated = false;
      }
   }

   /**
    * Repacks only when the effective alpha changes. For example, color alpha 0.5 with opacity 0.5
    * gives 0.25.
    */
   protected void updateAlpha() {
      final float newAlpha = this.actualOpacity * color.a;
      if (newAlpha != tmpColor.a) {
         tmpColor.a = newAlpha;
         colorBits = tmpColor.toFloatBits();
      }
   }

   public void focus() {
      UIControl.focused = this;
   }

   public void margin(float amount) {
      marginBottom = amount;
      marginRight = amount;
      marginLeft = amount;
      marginTop = amount;
   }

   public void margin(float left, float top, float right, float bottom) {
      marginLeft = left;
      marginTop = top;
      marginRight = right;
      marginBottom = bottom;
   }

   public void color(final Color color) {
      this.color.set(color);
      // Resetting tmpColor makes the next updateAlpha compare against the new color.
      this.tmpColor.set(color);
      this.colorBits = this.color.toFloatBits();
   }

   /**
    * Components are 0 to 255, mapped to 0 to 1, and alpha is always 1.
    */
   public void color(final int r, final int g, final int b) {
      this.color.set(r / 255f, g / 255f, b / 255f, 1f);
      this.tmpColor.set(this.color);
      this.colorBits = this.color.toFloatBits();
   }

   /**
    * For one frame this hides the control and stops it and its children from acting.
    */
   public void block() {
      blocked = true;
   }

   protected void drawHudLayer(final SpriteBatch spriteBatch) {
      if (visible && !blocked) {
         spriteBatch.setColor(colorBits);

         renderHudLayer(spriteBatch);
         for (int i = 0; i < children.size; i++) {
            children.get(i).drawHudLayer(spriteBatch);
         }
      }
   }

   protected void drawFontLayer(final SpriteBatch spriteBatch) {
      if (visible && !blocked) {
         renderFontLayer(spriteBatch);
         for (int i = 0; i < children.size; i++) {
            children.get(i).drawFontLayer(spriteBatch);
         }
         onDraw(spriteBatch);
      }
      // The flag is cleared even when nothing was drawn, so a block never outlives a frame.
      blocked = false;
   }

   protected void drawFontLightLayer(final SpriteBatch spriteBatch) {
      if (visible && !blocked) {
         renderFontLightLayer(spriteBatch);
         for (int i = 0; i < children.size; i++) {
            children.get(i).drawFontLightLayer(spriteBatch);
         }
         if (highlight != null) {
            highlight.render(this, spriteBatch);
         }
         onDraw(spriteBatch);
      }
      blocked = false;
   }

   protected void onDraw(SpriteBatch spriteBatch) {
   }

   /**
    * The bounds test is strict, so points on an edge miss. Controls that are not acting never hit.
    */
   public boolean hit(final float x, final float y) {
      return acting && x > actualX && y > actualY && x < actualX + actualWidth && y < actualY + actualHeight;
   }

   public float getActualWidth() {
      return actualWidth;
   }

   public float getActualHeight() {
      return actualHeight;
   }

   @Override
   public boolean keyDown(int keycode) {
      // The first child that consumes the key wins, and the listener is asked only if no child
      // consumed it.
      for (int i = 0; i < children.size; i++) {
         if (children.get(i).keyDown(keycode)) {
            return true;
         }
      }

      return listener != null && listener.onKeyPressed(this, keycode);
   }

   @Override
   public boolean keyUp(int keycode) {
      // Broadcast to every child and never consumed.
      for (int i = 0; i < children.size; i++) {
         children.get(i).keyUp(keycode);
      }

      return false;
   }

   @Override
   public boolean keyTyped(char character) {
      for (int i = 0; i < children.size; i++) {
         if (children.get(i).keyTyped(character)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      // Later children are drawn later, so they sit on top and get the touch first.
      for (int i = children.size - 1; i >= 0; i--) { // go backwards so it focuses the top most control
         if (children.get(i).touchDown(screenX, screenY, pointer, button)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      for (int i = children.size - 1; i >= 0; i--) { // go backwards so it focuses the top most control
         if (children.get(i).touchUp(screenX, screenY, pointer, button)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
      for (int i = children.size - 1; i >= 0; i--) { // go backwards so it focuses the top most control
         if (children.get(i).touchDragged(screenX, screenY, pointer)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public boolean mouseMoved(int screenX, int screenY) {
      for (int i = children.size - 1; i >= 0; i--) { // go backwards so it focuses the top most control
         if (children.get(i).mouseMoved(screenX, screenY)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public boolean scrolled(int amount) {
      // Broadcast to every child and never consumed.
      for (int i = 0; i < children.size; i++) {
         children.get(i).scrolled(amount);
      }

      return false;
   }

   /**
    * Used to find the correct control to "hand over the mouse button".
    *
    * @param x absolute x (screen and actual cam position match)
    * @param y absolute y
    * @return the control to receive the event.
    */
   public UIControl findChildAt(final float x, final float y) {
      if (!acting) {
         return null;
      }

      UIControl child;
      for (int i = children.size - 1; i >= 0; i--) { // go backwards so it can return the top most control at point
         child = children.get(i);
         if (child.acting) {
            if (child.hit(x, y)) {
               return child;
            }

            if ((child = child.findChildAt(x, y)) != null) {
               return child;
            }

         }
      }

      return null;
   }

   /**
    * Used to find a droppable control.
    *
    * @param x absolute x (screen and actual cam position match)
    * @param y absolute y
    * @return the control to receive the event.
    */
   public UIControl findDroppableAt(final float x, final float y) {
      if (!acting) {
         return null;
      }

      UIControl child;
      for (int i = children.size - 1; i >= 0; i--) { // go backwards so it can return the top most control at point
         child = children.get(i);
         if ((child = child.findDroppableAt(x, y)) != null) {
            return child;
         }
      }

      if (allowDrop && hit(x, y)) {
         return this;
      }

      return null;
   }

   public void setBounds(float x, float y, float width, float height) {
      // Align 0 means left for x and bottom for y.
      this.x.set(x, Position.LEFT);
      this.y.set(y, Position.BOTTOM);
      this.width.set(width);
      this.height.set(height);
   }

   public void setSize(float width, float height) {
      this.width.set(width);
      this.height.set(height);
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      if (parent != null) {
         sb.append(parent.toString());
         sb.append(" > ");
      }

      sb.append(this.getClass().getSimpleName());
      sb.append(" ");
      sb.append(actualX);
      sb.append(":");
      sb.append(actualY);
      sb.append(" ");
      sb.append(actualWidth);
      sb.append(" x ");
      sb.append(actualHeight);

      return sb.toString();
   }

   private float animationTime;
   private float animationEndTime;
   private float animationBeginX;
   private float animationBeginY;
   private float animationBeginWidth;
   private float animationBeginHeight;
   private float animationBeginOpacity;
   private Runnable animationOnComplete;
   private Runnable initializeCallback;

   /**
    * This stays false until the first frame adds time, even right after animate().
    */
   public boolean isAnimating() {
      return animationTime > 0 && animationTime < animationEndTime;
   }

   /**
    * Targets are taken from x, y, width and height at the next update. Before the first layout the
    * start is deferred, so the begin values come from that layout.
    */
   public void animate(final float time, Runnable onComplete) {

      if (initialized) {
         animationEndTime = time;
         animationTime = 0;
         animationBeginOpacity = actualOpacity;
         animationBeginX = actualX;
         animationBeginY = actualY;
         animationBeginWidth = actualWidth;
         animationBeginHeight = actualHeight;
         animationOnComplete = onComplete;
      } else {
         initializeCallback = new Runnable() {
            @Override
            public void run() {
               animationEndTime = time;
               animationTime = 0;
               animationBeginOpacity = actualOpacity;
               animationBeginX = actualX;
               animationBeginY = actualY;
               animationBeginWidth = actualWidth;
               animationBeginHeight = actualHeight;
               animationOnComplete = onComplete;
            }
         };
      }

      invalidated = true;
   }

   public void animate(final float time) {
      animate(time, null);
   }

   public void animate(final UIControl from, final UIControl to, final float time, Runnable onComplete) {
      // The target is the position of "to" converted back to unscaled units, and the movement
      // starts from the position of "from".
      this.x.left(to.actualX * UIControl.resolution.invScale);
      this.y.bottom(to.actualY * UIControl.resolution.invScale);

      animationEndTime = time;
      animationTime = 0;
      animationBeginOpacity = actualOpacity;
      animationBeginX = from.actualX;
      animationBeginY = from.actualY;
      animationBeginWidth = actualWidth;
      animationBeginHeight = actualHeight;
      animationOnComplete = onComplete;

      invalidated = true;
   }

   /**
    * Moves from the other control's position to this control's target, keeping the current size.
    */
   public void animateFrom(float time, final UIControl control) {
      this.actualX = control.actualX;
      this.actualY = control.actualY;
      animationEndTime = time;
      animationTime = 0;
      animationBeginOpacity = actualOpacity;
      animationBeginX = actualX;
      animationBeginY = actualY;
      animationBeginWidth = actualWidth;
      animationBeginHeight = actualHeight;
      invalidated = true;
   }

   public void animateFrom(float time, float x, float y) {
      actualX = x;
      actualY = y;
      animationBeginOpacity = actualOpacity;
      animationEndTime = time;
      animationTime = 0;
      animationBeginX = actualX;
      animationBeginY = actualY;
      animationBeginWidth = actualWidth;
      animationBeginHeight = actualHeight;
      invalidated = true;
   }

   public float getActualX() {
      return actualX;
   }

   public float getActualY() {
      return actualY;
   }

   public boolean isActing() {
      return acting;
   }

   /**
    * Setting both values means opacity jumps with no fade, unless an animation or the parent
    * overrides it.
    */
   public void setActualOpacity(final float opacity) {
      this.opacity = opacity;
      this.actualOpacity = opacity;
   }

   protected void setInitializeCallback(Runnable runnable) {
      this.initializeCallback = runnable;
   }
}
