/*
 * Holds a rectangle read from XML attributes and cuts it, scaled by C.resolution, from whatever
 * texture create is given.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.C;

public class TextureRegionComponent implements Component {
    public int x;
    public int y;
    public int w;
    public int h;

    @Override
    public void loadProperties(final ComponentManager components, final XmlReader.Element category, final XmlReader.Element element, String name) {
        // Missing attributes default to 0.
        x = element.getInt("X", 0);
        y = element.getInt("Y", 0);
        w = element.getInt("W", 0);
        h = element.getInt("H", 0);
    }

    /**
     * Builds a new region on every call, so callers that need one shared region must keep it
     * themselves.
     */
    public TextureRegion create(Texture texture) {
        return new TextureRegion(texture, C.resolution.scl(x), C.resolution.scl(y), C.resolution.scl(w), C.resolution.scl(h));
    }
}
