/*
 * A pulsing overlay effect for libGDX. act advances a sine-driven opacity, and render draws the
 * drawable over the control's actual bounds with that opacity. It can also draw a centered text
 * label above the control.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class UIBlinker implements UIEffect {

    private float opacityAccumulator;
    private float opacity;

    public Drawable drawable;

    private String text;
    private BitmapFontCache fontCache;
    private Color fontColor = new Color(1, 0.75f, 0.75f, 1);

    public UIBlinker(Drawable drawable) {
        this.drawable = drawable;
    }

    public UIBlinker(Drawable drawable, String text, BitmapFont font) {
        this(drawable);
        this.text = text;
        fontCache = new BitmapFontCache(font);
        // The text is laid out once at the origin, and render only moves and tints the cached
        // glyphs.
        fontCache.setText(text, 0, 0);
    }

    @Override
    public void execute(UIControl control) {
    }

    @Override
    public void act(UIControl control, float delta) {
        opacityAccumulator += delta * 3f;
        // The accumulator grows 3 per second and the sine has period 2 in it, so one pulse takes
        // 2/3 s. The opacity swings between 0 and 0.4.
        opacity = (0.5f + MathUtils.sin(MathUtils.PI * opacityAccumulator) * 0.5f) * 0.4f;
    }

    @Override
    public void render(UIControl control, SpriteBatch batch) {
        if (drawable != null) {
            // This sets the batch colour and leaves it set after drawing.
            batch.setColor(1, 1, 1, opacity);
            drawable.draw(batch, control.actualX, control.actualY, control.actualWidth, control.actualHeight);
        }
        if (text != null) {
            fontCache.setColor(fontColor);
            float ox = (control.actualWidth - fontCache.getBounds().width) / 2;
            // The text is centered horizontally and placed above the control, with its offset at
            // 1.1 times the control height plus the text height.
            float oy = control.actualHeight * 1.1f + fontCache.getBounds().height;
            fontCache.setPosition(control.actualX + ox, control.actualY + oy);
            // The text alpha maps opacity 0–0.4 onto 0.5–0.7, so the label never fades out.
            fontCache.draw(batch, opacity * 0.5f + 0.5f);
        }
    }
}
