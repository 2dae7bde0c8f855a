package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Shows the part of a region swept clockwise from twelve o'clock through position (0 to 1) of a
 * full turn, inset by padding.
 */
public class UIProgressCircle extends UIControl {
   public float padding;
   public float position;

   private final TextureRegion region;
   // one degenerate quad (centre, two edge points) per eighth of a turn
   private final float[] vertices = new float[8 * 20];

   public UIProgressCircle(TextureRegion region) {
      this.region = region;
   }

   @Override
   protected void act(float dt) {
   }

   @Override
   protected void renderHudLayer(SpriteBatch spriteBatch) {
      final float p = Math.min(1, position);
      if (p <= 0) {
         return;
      }

      final float pad = padding * resolution.scale;
      final float x = actualX + pad;
      final float y = actualY + pad;
      final float w = actualWidth - 2 * pad;
      final float h = actualHeight - 2 * pad;
      final float end = 360 * p;

      int count = 0;
      for (int k = 0; k < 8 && k * 45 < end; k++) {
         final float segmentEnd = Math.min((k + 1) * 45, end);
         count = vertex(count, x, y, w, h, x + w / 2, y + h / 2);
         count = edge(count, x, y, w, h, k * 45);
         count = edge(count, x, y, w, h, segmentEnd);
         count = edge(count, x, y, w, h, segmentEnd);
      }
      spriteBatch.draw(region.getTexture(), vertices, 0, count);
   }

   // The point where the ray at this angle (clockwise from up) leaves the square.
   private int edge(int i, float x, float y, float w, float h, float angle) {
      final float sin = MathUtils.sinDeg(angle);
      final float cos = MathUtils.cosDeg(angle);
      final float t = 0.5f / Math.max(Math.abs(sin), Math.abs(cos));
      return vertex(i, x, y, w, h, x + w * (0.5f + sin * t), y + h * (0.5f + cos * t));
   }

   private int vertex(int i, float x, float y, float w, float h, float px, float py) {
      vertices[i] = px;
      vertices[i + 1] = py;
      vertices[i + 2] = colorBits;
      vertices[i + 3] = region.getU() + (px - x) / w * (region.getU2() - region.getU());
      vertices[i + 4] = region.getV2() + (py - y) / h * (region.getV() - region.getV2());
      return i + 5;
   }

   @Override
   protected void renderFontLayer(SpriteBatch spriteBatch) {
   }
}
