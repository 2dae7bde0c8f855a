/*
 * Makes a scene2d Drawable from a given texture.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public interface DrawableComponent {
    Drawable create(Texture texture);
}
