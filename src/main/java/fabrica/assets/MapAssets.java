/*
 * Loads its own map texture from a file, replaces the base class's linear filter with nearest
 * filtering, and exposes the 256x256 region at the top-left corner.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class MapAssets extends TextureAsset {
    public MapAssets(String textureFileName) {
        super(textureFileName);

        // Map texture should not use bi-linear filtering
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        map = textureRegion(0, 0, 256, 256);
    }

    public final TextureRegion map;
}
