/*
 * A nine-patch set up from XML. loadProperties reads the position, size and border from the
 * element's attributes, and create later cuts that region from a given texture at the current
 * resolution.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.C;

public class NinePatchComponent implements Component, DrawableComponent {
    public int x;
    public int y;
    public int w;
    public int h;
    public int border;

    @Override
    public void loadProperties(final ComponentManager components, final XmlReader.Element category, final XmlReader.Element element, String name) {
        // Absent attributes read as 0, so a missing W or H leaves a zero-size region.
        x = element.getInt("X", 0);
        y = element.getInt("Y", 0);
        w = element.getInt("W", 0);
        h = element.getInt("H", 0);
        border = element.getInt("Border", 0);
    }

    @Override
    public NinePatchDrawable create(Texture texture) {
        TextureRegion region = new TextureRegion(texture, C.resolution.scl(x), C.resolution.scl(y), C.resolution.scl(w), C.resolution.scl(h));
        // The border is scaled the same way as the region and is used for all four sides.
        int border = C.resolution.scl(this.border);
        return new NinePatchDrawable(new NinePatch(region, border, border, border, border));
    }
}
