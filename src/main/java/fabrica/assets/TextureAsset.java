/*
 * Base for asset groups that cut regions out of one texture. That texture is either passed in and
 * flagged as shared, or loaded by file name through C.getTextureFile. Both constructors set linear
 * filtering, and subclasses build their regions in their own constructors after super returns. The
 * region, textureRegion and nine helpers take base-resolution coordinates and scale all of them
 * through C.resolution before cutting. dispose frees the texture only when this asset loaded it
 * itself.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;

public abstract class TextureAsset implements Disposable {
    public TextureAsset(Texture texture, boolean isSharedTexture) {
        this.isSharedTexture = isSharedTexture;
        this.texture = texture;
        // The filter is set on the passed texture itself, so it also applies to every other user
        // of a shared texture.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    public TextureAsset(String textureFileName) {
        isSharedTexture = false;
        this.texture = new Texture(C.getTextureFile(textureFileName));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    //
    // Helpers to create TextureRegions for a specific resolution
    //

    protected TextureRegionDrawable region(int x, int y, int w, int h) {
        x = C.resolution.scl(x);
        y = C.resolution.scl(y);
        w = C.resolution.scl(w);
        h = C.resolution.scl(h);
        return new TextureRegionDrawable(new TextureRegion(texture, x, y, w, h));
    }

    protected TextureRegion textureRegion(int x, int y, int w, int h) {
        x = C.resolution.scl(x);
        y = C.resolution.scl(y);
        w = C.resolution.scl(w);
        h = C.resolution.scl(h);
        return new TextureRegion(texture, x, y, w, h);
    }

    protected NinePatchDrawable nine(int x, int y, int w, int h, int border) {
        x = C.resolution.scl(x);
        y = C.resolution.scl(y);
        w = C.resolution.scl(w);
        h = C.resolution.scl(h);
        border = C.resolution.scl(border);
        TextureRegion region = new TextureRegion(texture, x, y, w, h);
        return new NinePatchDrawable(new NinePatch(region, border, border, border, border));
    }

    @Override
    public void dispose() {
        // A shared texture is left alive for its other users, so only a texture loaded by the
        // file-name constructor is freed here.
        if (!isSharedTexture) {
            texture.dispose();
        }
    }

    /**
     * These assets are stored into a single texture
     */
    public final Texture texture;

    /**
     * if true this assets was loaded from a shared texture, so when it is
     * disposed only the texture sheet is disposed
     */
    private final boolean isSharedTexture;
}
