/*
 * Loads the 3D game resources: four model files, the shared texture with two small regions cut
 * from it, and mesh data built from the models. Construction reads two armature components from
 * Assets.components, so Assets.create must have run first. reloadMeshData rebuilds the four mesh
 * sets in place, and dispose releases the texture, models and meshes.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import fabrica.C;
import fabrica.DeviceException;
import fabrica.g3d.GLError;
import fabrica.g3d.MeshData;
import fabrica.g3d.ModelData;
import fabrica.g3d.animation.Armature;

public class GameAssets implements Disposable {

    public final ModelData staticModels;
    public final ModelData itemModels;
    public final ModelData terrainModels;
    public final ModelData skinnedModels;
    public final Texture texture;
    public final TextureRegion lightRegion;
    public final TextureRegion shadowRegion;
    public final MeshData terrainMeshData;
    public final MeshData staticMeshData;
    public final MeshData itemMeshData;
    public final MeshData skinnedMeshData;

    public GameAssets() {
        try {
            this.staticModels = new ModelData(C.directory.child("Models/Entities.jet"));
            this.itemModels = new ModelData(C.directory.child("Models/Items.jet"));
            this.terrainModels = new ModelData(C.directory.child("Models/Terrain.jet"));
            this.skinnedModels = new ModelData(C.directory.child("Models/Chars.jet"));
            this.texture = new Texture(C.getTextureFile("Textures.png"));
            // GL errors are checked after the texture upload and after each mesh set, so a failure
            // names the step that caused it.
            this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            GLError.checkGlError("GameAssets texture load()", false);
            // Two 29 by 29 cells of the shared texture on rows 864 to 892: light covers x 962 to
            // 990 and shadow x 994 to 1022.
            this.lightRegion = region(texture, 962, 864, 29, 29);
            this.shadowRegion = region(texture, 994, 864, 29, 29);
            this.terrainMeshData = new MeshData(terrainModels);
            GLError.checkGlError("GameAssets terrain models");
            this.staticMeshData = new MeshData(staticModels);
            GLError.checkGlError("GameAssets static models");
            this.itemMeshData = new MeshData(itemModels);
            GLError.checkGlError("GameAssets item models");
            // Both armatures load the skinned models before skinnedMeshData is built from them;
            // get throws if either path is not registered.
            Armature armature = Assets.components.get("Chars/Armature");
            armature.loadModel(this.skinnedModels);
            Armature quadrupedArmature = Assets.components.get("Chars/Quadruped");
            quadrupedArmature.loadModel(this.skinnedModels);
            this.skinnedMeshData = new MeshData(skinnedModels);
            GLError.checkGlError("GameAssets skinned models");
        } catch (GdxRuntimeException ex) {
            throw new DeviceException("Unable to load game assets. Please try reinstalling.", ex);
        }
    }

    protected TextureRegion region(Texture texture, int x, int y, int w, int h) {
        return new TextureRegion(texture, x, y, w, h);
    }

    public void reloadMeshData() {
        // Each of the four mesh sets is invalidated and then loaded again in turn, keeping the
        // same objects.
        this.terrainMeshData.invalidate();
        this.terrainMeshData.load();
        this.staticMeshData.invalidate();
        this.staticMeshData.load();
        this.itemMeshData.invalidate();
        this.itemMeshData.load();
        this.skinnedMeshData.invalidate();
        this.skinnedMeshData.load();
    }

    @Override
    public void dispose() {
        // Releases the texture, then the model data, then the mesh data; every field is final and
        // set by the constructor, so no null checks are needed.
        this.texture.dispose();

        this.terrainModels.dispose();
        this.staticModels.dispose();
        this.itemModels.dispose();
        this.skinnedModels.dispose();

        this.terrainMeshData.dispose();
        this.staticMeshData.dispose();
        this.itemMeshData.dispose();
        this.skinnedMeshData.dispose();
    }
}
