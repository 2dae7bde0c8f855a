/*
 * Pairs a BitmapFont with a byte type tag, NORMAL or LIGHT, and releases the wrapped font's
 * resources when this wrapper is disposed.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;

public class UIFont implements Disposable {
   public static final byte NORMAL = 0;
   public static final byte LIGHT = 1;

   public final BitmapFont bitmapFont;
   public final byte type;

   public UIFont(final byte type, final BitmapFont bitmapFont) {
      this.type = type;
      this.bitmapFont = bitmapFont;
   }

   @Override
   public void dispose() {
      bitmapFont.dispose();
   }
}
