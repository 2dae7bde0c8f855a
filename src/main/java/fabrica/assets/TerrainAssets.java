/*
 * Loads the five textures of one numbered tile set, four terrain layers plus water, from a
 * directory named after the tile set. Each texture gets repeat wrapping and linear filtering. The
 * object owns all five and frees them together in dispose.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;

import fabrica.C;

public class TerrainAssets {
    public TerrainAssets(byte tileSet) {
        this.tileSet = tileSet;

        // A tileSet of 3 gives the directory TileSet3, so the first path passed to
        // C.getTextureFile is TileSet3/Terrain1.jpg; byte values above 127 appear negative, as in
        // TileSet-1.
        String dir = "TileSet" + tileSet;

        texture1 = new Texture(C.getTextureFile(dir + "/Terrain1.jpg"));
        // Repeat wrapping makes texture coordinates outside 0 to 1 tile the image instead of
        // clamping to its edge.
        texture1.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        texture1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        texture2 = new Texture(C.getTextureFile(dir + "/Terrain2.jpg"));
        texture2.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        texture2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        texture3 = new Texture(C.getTextureFile(dir + "/Terrain3.jpg"));
        texture3.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        texture3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        texture4 = new Texture(C.getTextureFile(dir + "/Terrain4.jpg"));
        texture4.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        texture4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        water = new Texture(C.getTextureFile(dir + "/Water.png"));
        water.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        water.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Frees each of the five textures once; none of them may be used after this call.
     */
    public void dispose() {
        texture1.dispose();
        texture2.dispose();
        texture3.dispose();
        texture4.dispose();
        water.dispose();
    }

    public final byte tileSet;
    public final Texture texture1;
    public final Texture texture2;
    public final Texture texture3;
    public final Texture texture4;
    public final Texture water;
}
