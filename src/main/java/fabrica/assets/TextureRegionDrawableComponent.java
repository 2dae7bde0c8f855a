/*
 * Loads its rectangle the same way as the plain region component, but create wraps the scaled
 * region in a TextureRegionDrawable for use as a scene2d drawable.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.C;

public class TextureRegionDrawableComponent implements Component, DrawableComponent {
    public int x;
    public int y;
    public int w;
    public int h;

    @Override
    public void loadProperties(final ComponentManager components, final XmlReader.Element category, final XmlReader.Element element, String name) {
        // Absent X, Y, W or H attributes read as 0.
        x = element.getInt("X", 0);
        y = element.getInt("Y", 0);
        w = element.getInt("W", 0);
        h = element.getInt("H", 0);
    }

    @Override
    public TextureRegionDrawable create(Texture texture) {
        // Each call builds a new region and a new drawable, both scaled through C.resolution.
        return new TextureRegionDrawable(new TextureRegion(texture, C.resolution.scl(x), C.resolution.scl(y), C.resolution.scl(w), C.resolution.scl(h)));
    }
}
