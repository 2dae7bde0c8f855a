package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Text drawn inside the control's bounds, aligned on both axes (vertically centered by default).
 * Text sizes from the font are pixels; setToTextWidth and setToTextHeight turn them into layout
 * units.
 */
public class UILabel extends UIControl {
   public enum VAlignment {
      TOP, CENTER, BOTTOM
   }

   public HAlignment hAlignment = HAlignment.LEFT;
   public VAlignment vAlignment = VAlignment.CENTER;
   public boolean wrap;

   private final UIFont font;
   private final BitmapFontCache cache;
   private String text;

   public UILabel(String text, UIFont font) {
      this(text, font, false);
   }

   /**
    * A label is one line high and as wide as its parent; a centered label fills its parent and
    * puts its text in the middle.
    */
   public UILabel(String text, UIFont font, boolean center) {
      this.text = text;
      this.font = font;
      this.cache = new BitmapFontCache(font.bitmapFont);
      if (center) {
         hAlignment = HAlignment.CENTER;
      } else {
         height.set(font.bitmapFont.getLineHeight() * resolution.invScale);
      }
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getText() {
      return text;
   }

   /**
    * Width of the unwrapped text in pixels.
    */
   public float getTextWidth() {
      return font.bitmapFont.getMultiLineBounds(text).width;
   }

   /**
    * Sizes the width to the unwrapped text plus the side margins, and returns it.
    */
   public float setToTextWidth() {
      float w = getTextWidth() * resolution.invScale + marginLeft + marginRight;
      width.set(w);
      invalidate();
      return w;
   }

   /**
    * Sizes the height to the text wrapped at the given width (layout units) plus the top and
    * bottom margins, and returns it.
    */
   public float setToTextHeight(float wrapWidth) {
      float h = font.bitmapFont.getWrappedBounds(text, wrapWidth * resolution.scale).height * resolution.invScale
            + marginTop + marginBottom;
      height.set(h);
      invalidate();
      return h;
   }

   @Override
   protected void act(float dt) {
   }

   @Override
   protected void renderHudLayer(SpriteBatch spriteBatch) {
   }

   @Override
   protected void renderFontLayer(SpriteBatch spriteBatch) {
      BitmapFont bitmapFont = font.bitmapFont;
      TextBounds bounds = wrap ? bitmapFont.getWrappedBounds(text, actualWidth) : bitmapFont.getMultiLineBounds(text);
      // Font y is the top of the first line.
      float top;
      if (vAlignment == VAlignment.TOP) {
         top = actualY + actualHeight;
      } else if (vAlignment == VAlignment.CENTER) {
         top = actualY + (actualHeight + bounds.height) / 2;
      } else {
         top = actualY + bounds.height;
      }

      if (wrap) {
         cache.setWrappedText(text, actualX, top, actualWidth, hAlignment);
      } else {
         cache.setMultiLineText(text, actualX, top, actualWidth, hAlignment);
      }
      cache.setColors(colorBits);
      cache.draw(spriteBatch);
   }
}
