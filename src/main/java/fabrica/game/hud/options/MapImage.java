/*
 * Draws the map texture so it fills its bounds, rotated by the negative of the given angle around
 * its centre; it has no per-frame logic and draws no text.
 */
package fabrica.game.hud.options;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import fabrica.g2d.UIControl;

public class MapImage extends UIControl {
    public TextureRegion drawable;
    private float angle;

    public MapImage(TextureRegion texture, float angle) {
        drawable = texture;
        this.angle = angle;
    }

    @Override
    protected void act(float dt) {

    }

    @Override
    protected void renderHudLayer(SpriteBatch spriteBatch) {
        // Setting the origin at half the width and height makes the rotation pivot on the centre.
        spriteBatch.draw(drawable,
                actualX, actualY, actualWidth / 2, actualHeight / 2,
                actualWidth, actualHeight,
                1.0f, 1.0f, -angle);
    }

    @Override
    protected void renderFontLayer(SpriteBatch spriteBatch) {

    }
}
