/*
 * Keeps the typed text in a StringBuilder and derives what is drawn from it through
 * getDisplayText, which act uses to resize the field and renderFontLayer uses to lay out the font
 * cache. Key events reach the field only while it holds the focus, which a touch on it sets.
 * keyTyped filters each character before changing the text and then notifies the listener. The
 * background is drawn in the hud layer and the text in the font layer.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * An editable line of text. A touch focuses it; while focused it takes the typed characters
 * (backspace deletes, enter fires onKeyEnter) and every key press. The placeholder shows, faded,
 * while the text is empty. With autoSize the height follows the text, never below minHeight.
 */
public class UITextField extends UIControl {
   public boolean autoSize = true;
   public boolean wrap;
   public HAlignment hAlignment = HAlignment.LEFT;
   public UILabel.VAlignment vAlignment = UILabel.VAlignment.CENTER;
   public String placeholder;
   public Color fontColor = new Color(Color.WHITE);
   /**
    * minHeight and padding are in UI units; they are multiplied by resolution.scale wherever they
    * meet pixel sizes.
    */
   public int minHeight = 60;
   public int padding = 8;

   private final UIFont font;
   private final Drawable background;
   private final Drawable focusedBackground;
   private final BitmapFontCache cache;
   private final StringBuilder text = new StringBuilder();
   private int maxLength;
   private boolean passwordMode;

   public UITextField(UIFont font, Drawable background, Drawable focused) {
      this.font = font;
      this.background = background;
      this.focusedBackground = focused;
      this.cache = new BitmapFontCache(font.bitmapFont);
      // The height is set from minHeight only here, so a later change to minHeight takes effect
      // only through act when autoSize is on.
      height.set(minHeight);
   }

   public String getText() {
      return text.toString();
   }

   /**
    * A null text empties the field.
    */
   public void setText(String text) {
      this.text.setLength(0);
      if (text != null) {
         this.text.append(text);
      }
   }

   public void setPlaceholder(String placeholder) {
      this.placeholder = placeholder;
   }

   /**
    * Typing stops at this many characters; 0 means no limit.
    */
   public void setMaxLength(int maxLength) {
      this.maxLength = maxLength;
   }

   public void setPasswordMode(boolean passwordMode) {
      this.passwordMode = passwordMode;
   }

   /**
    * The text as drawn: the placeholder when empty, one '*' per character in password mode.
    */
   String getDisplayText() {
      if (text.length() == 0) {
         return placeholder;
      }
      if (passwordMode) {
         // Builds a string of text.length() NUL characters and replaces each with '*', so "abc"
         // shows as "***".
         return new String(new char[text.length()]).replace('\0', '*');
      }
      return text.toString();
   }

   @Override
   protected void act(float dt) {
      if (autoSize) {
         // Without wrap the height stays at minHeight, however many lines the text holds.
         float h = minHeight;
         final String shown = getDisplayText();
         if (shown != null && wrap) {
            final float wrapWidth = actualWidth - 2 * padding * resolution.scale;
            // The wrapped bounds are in pixels, so invScale brings them back to UI units before
            // both paddings are added; bounds 90 px at scale 1.5 give 60 + 16 = 76, above the
            // default 60.
            h = Math.max(h, font.bitmapFont.getWrappedBounds(shown, wrapWidth).height * resolution.invScale + 2 * padding);
         }
         // Sets and invalidates only on a change, so the layout is not redone every frame.
         if (h != height.value) {
            height.set(h);
            invalidate();
         }
      }
   }

   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      // Children get the touch first; only when none takes it does a hit on the field take the
      // focus.
      if (super.touchDown(screenX, screenY, pointer, button)) {
         return true;
      }
      if (hit(screenX, screenY)) {
         focused = this;
         return true;
      }
      return false;
   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      // The release counts as handled when the field holds the focus and the point is still inside
      // it.
      return super.touchUp(screenX, screenY, pointer, button) || (focused == this && hit(screenX, screenY));
   }

   @Override
   public boolean keyDown(int keycode) {
      if (focused != this) {
         return false;
      }
      if (listener != null) {
         // The listener's result is ignored: a focused field consumes every key.
         listener.onKeyPressed(this, keycode);
      }
      return true;
   }

   @Override
   public boolean keyTyped(char character) {
      if (focused != this) {
         return false;
      }

      // Enter never reaches the text, and onKeyTyped is not called for it.
      if (character == '\r' || character == '\n') {
         if (listener != null) {
            listener.onKeyEnter(this);
         }
         return true;
      }

      if (character == '\b') {
         if (text.length() > 0) {
            text.setLength(text.length() - 1);
         }
      } else if (character >= ' ' && character != 127 && (maxLength == 0 || text.length() < maxLength)) {
         text.append(character);
      }

      if (listener != null) {
         listener.onKeyTyped(this, character);
      }
      return true;
   }

   @Override
   protected void renderHudLayer(SpriteBatch spriteBatch) {
      final Drawable drawable = focused == this ? focusedBackground : background;
      if (drawable != null) {
         drawable.draw(spriteBatch, actualX, actualY, actualWidth, actualHeight);
      }
   }

   @Override
   protected void renderFontLayer(SpriteBatch spriteBatch) {
      final String shown = getDisplayText();
      if (shown == null) {
         return;
      }

      final BitmapFont bitmapFont = font.bitmapFont;
      final float pad = padding * resolution.scale;
      final float textWidth = actualWidth - 2 * pad;
      // Only bounds.height is used, to place the first line: CENTER with height 60 and bounds 20
      // gives top = actualY + 40, centring the block.
      final TextBounds bounds = wrap ? bitmapFont.getWrappedBounds(shown, textWidth) : bitmapFont.getMultiLineBounds(shown);
      float top;
      if (vAlignment == UILabel.VAlignment.TOP) {
         top = actualY + actualHeight - pad;
      } else if (vAlignment == UILabel.VAlignment.CENTER) {
         top = actualY + (actualHeight + bounds.height) / 2;
      } else {
         top = actualY + pad + bounds.height;
      }

      if (wrap) {
         cache.setWrappedText(shown, actualX + pad, top, textWidth, hAlignment);
      } else {
         cache.setMultiLineText(shown, actualX + pad, top, textWidth, hAlignment);
      }
      // The placeholder is drawn at half strength.
      final float alpha = fontColor.a * actualOpacity * (text.length() == 0 ? 0.5f : 1f);
      cache.setColors(fontColor.r, fontColor.g, fontColor.b, alpha);
      cache.draw(spriteBatch);
   }
}
