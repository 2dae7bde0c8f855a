/*
 * Collects renderables each frame into per-layer lists after a cheap square cull around the viewer
 * point, then draws them in layer order with GL state and mesh data chosen per layer. Callers run
 * calculateVisibility and then draw, or call drawAlways, for each object. Once per frame they call
 * render, which centres lights and terrain on the viewer point, sorts and draws every queued
 * layer, then empties the lists and the draw counter. setZoomLevel and
 * updateCameraDistanceToTarget feed the offset and distance ratio that the cull uses.
 */
package fabrica.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;
import fabrica.Settings;
import fabrica.assets.Assets;
import fabrica.assets.ConfigComponent;
import fabrica.assets.GameAssets;
import fabrica.g3d.Renderable;
import fabrica.game.renderer.LightRenderer;
import fabrica.game.renderer.SkinnedMeshRenderer;
import fabrica.game.renderer.StaticMeshRenderer;
import fabrica.game.renderer.WaterRenderer;
import fabrica.game.renderer.terrain.TerrainRenderer;
import fabrica.game.renderer.terrain.TerrainRendererHi;

public class GameRenderer implements Disposable {
    /**
     * Base half-width of the square cull area in world units, before it is scaled by cullingFactor
     * and the camera distance ratio; its square equals TERRAIN_RANGE.
     */
    private static final float CAM_VISION = 11.5f;
    /**
     * Compared with a squared distance in render, so the terrain refreshes once the viewer has
     * moved 11.5 units.
     */
    static final float TERRAIN_RANGE = 132.25f;

    /**
     * Number of renderables queued by draw this frame; drawAlways does not add to it, and render
     * resets it.
     */
    private int drawCount;
    private int lastRenderCount;
    /**
     * One list per Layer constant, indexed by Renderable.layer; render draws them in ascending
     * index order.
     */
    private final Layer[] renderables = new Layer[Layer.Count];
    /**
     * Starts far off the map, and the constructor shifts it further, so the first render always
     * refreshes the terrain.
     */
    private final Vector2 lastTerrainPos = new Vector2(-1000, -1000);
    /**
     * Viewer point on the ground plane: x holds world x and y holds world z.
     */
    private final Vector2 viewerPos = new Vector2();

    public boolean terrainEnabled = true;
    private boolean isLowEndMode;
    /**
     * Unscaled camera offset from the config; setZoomLevel rebuilds cameraOffset from it.
     */
    private Vector3 CAM_OFFSET;
    protected final float zoom;

    /**
     * Cap on draw() queues per frame: 1750 on low-end devices and 2250 otherwise.
     */
    private int drawLimit;
    /**
     * 2.8 on low-end devices and 3.6 otherwise; inside this distance proximityFactor is 1.
     */
    private float proximityRange;
    private final float cullingFactor;
    public final Vector3 cameraOffset;
    public final Camera camera;
    private float initialCameraDistanceToTarget;
    /**
     * Starts as the raw distance from the constructor; updateCameraDistanceToTarget replaces it
     * with a ratio to initialCameraDistanceToTarget, which is 1 at the starting distance.
     */
    public float cameraDistanceToTarget;

    protected final LightRenderer lightRenderer;

    private final WaterRenderer waterRenderer;
    private final StaticMeshRenderer meshRenderer;
    private final SkinnedMeshRenderer skinnedMeshRenderer;
    private final TerrainRenderer terrainRenderer;

    public GameRenderer(FileHandle baseDirectory) {
        // Creates the shared game assets lazily so the mesh data and texture that render uses
        // exist.
        if (Assets.game == null)
            Assets.game = new GameAssets();

        this.isLowEndMode = C.settings.devicePower == Settings.DevicePower.LowEnd;

        // The result is dereferenced at once, so the default config component must already be
        // loaded.
        ConfigComponent config = (ConfigComponent)Assets.components.findOrReturnNull("Configs/Default");
        this.CAM_OFFSET = config.cameraOffset;
        // Each device-dependent value is scaled by 0.7 on low-end devices and by 0.9 otherwise.
        this.zoom = config.cameraZoomFactor * (C.settings.devicePower == Settings.DevicePower.LowEnd ? 0.7f: 0.9f);
        this.drawLimit = (int)(2500 * (C.settings.devicePower == Settings.DevicePower.LowEnd ? 0.7f: 0.9f));
        this.proximityRange = 4.0f * (C.settings.devicePower == Settings.DevicePower.LowEnd ? 0.7f: 0.9f);
        this.cullingFactor = config.cameraCullingFactor * (C.settings.devicePower == Settings.DevicePower.LowEnd ? 0.7f: 0.9f);
        this.cameraOffset = new Vector3(CAM_OFFSET).scl(zoom);

        this.camera = new PerspectiveCamera(config.cameraFieldOfViewY, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The camera starts at the zoomed offset from the origin and looks at the origin;
        // initialCameraDistanceToTarget is the length of that offset.
        this.camera.position.set(CAM_OFFSET).scl(zoom);
        this.camera.far = 500;
        this.camera.lookAt(new Vector3(0, 0, 0));
        this.initialCameraDistanceToTarget = this.camera.position.dst(0, 0, 0);
        this.cameraDistanceToTarget = this.camera.position.dst(0, 0, 0);

        for (int i = 0, c = renderables.length; i < c; i++)
            renderables[i] = new Layer();

        lightRenderer = new LightRenderer();

        waterRenderer = new WaterRenderer(baseDirectory);
        meshRenderer = new StaticMeshRenderer(baseDirectory);
        skinnedMeshRenderer = new SkinnedMeshRenderer(baseDirectory);
        terrainRenderer = new TerrainRendererHi(C.context.terrain, baseDirectory);

        // Moves the starting point to (-101000, -101000).
        lastTerrainPos.add(-100000, -100000);
    }

    /**
     * Tests whether a renderable lies inside a square around the viewer and sets proximityFactor,
     * which draw() requires to be above 0. dx and dz are the offset from the viewer point (camera
     * minus cameraOffset) plus 2, and squares are compared so no abs is needed. Example: with
     * visibleRange 11.5 and bounds.x 0.5 the renderable is culled when dx² > 144, that is when
     * |dx| > 12.
     */
    public void calculateVisibility(Renderable renderable) {
        // Reset first so that every early return leaves the renderable rejected by draw().
        renderable.proximityFactor = 0.0f;

        float visibleRange = CAM_VISION * cullingFactor * cameraDistanceToTarget;
        float dx = renderable.spatial.position.x - camera.position.x + cameraOffset.x + 2;

        if (dx * dx > (renderable.spatial.bounds.x + visibleRange) * (renderable.spatial.bounds.x + visibleRange))
            return;

        float dz = renderable.spatial.position.z - camera.position.z + cameraOffset.z + 2;

        if (dz * dz > (renderable.spatial.bounds.z + visibleRange) * (renderable.spatial.bounds.z + visibleRange))
            return;

        // A dot product of the camera and renderable x/z positions rather than a Euclidean
        // distance; it is set only for renderables that pass the cull.
        renderable.distanceToObserver = camera.position.x * renderable.spatial.position.x + camera.position.z * renderable.spatial.position.z;

        float dst = (float) Math.sqrt(dx * dx + dz * dz);

        // Fades with distance beyond proximityRange: with a range of 3.6 and dst 7.2 the factor is
        // 0.5. It never reaches 0 here, so every renderable that passes the cull can be drawn.
        if (dst > proximityRange)
            renderable.proximityFactor = proximityRange / dst;
        else
            renderable.proximityFactor = 1.0f;
    }

    /**
     * Same square test as calculateVisibility, widened by additionalRange, and it leaves
     * distanceToObserver unchanged. It also sets proximityFactor to 0, so draw() rejects the
     * renderable afterwards unless calculateVisibility or drawAlways runs again.
     */
    public boolean inVisibilityRange(Renderable renderable, float additionalRange) {
        renderable.proximityFactor = 0.0f;

        float visibleRange = CAM_VISION * cullingFactor * cameraDistanceToTarget;
        float dx = renderable.spatial.position.x - camera.position.x + cameraOffset.x + 2;
        float dz = renderable.spatial.position.z - camera.position.z + cameraOffset.z + 2;

        if (dx * dx > (renderable.spatial.bounds.x + additionalRange + visibleRange) * (renderable.spatial.bounds.x + additionalRange + visibleRange)
         || dz * dz > (renderable.spatial.bounds.z + additionalRange + visibleRange) * (renderable.spatial.bounds.z + additionalRange + visibleRange))
            return false;

        return true;
    }

    /**
     * Queues a renderable that passed the cull into its layer until drawLimit is reached for the
     * frame; returns false when it was culled or the limit is hit.
     */
    public boolean draw(Renderable renderable) {
        if (renderable.proximityFactor > 0.0f && drawCount < drawLimit) {
            renderables[renderable.layer].add(renderable);
            drawCount++;
            return true;
        }
        return false;
    }

    /**
     * Queues the renderable regardless of culling and drawLimit, without counting it in drawCount,
     * and sets distanceToObserver and full proximity itself.
     */
    public boolean drawAlways(Renderable renderable) {
        renderable.distanceToObserver = camera.position.x * renderable.spatial.position.x + camera.position.z * renderable.spatial.position.z;
        renderables[renderable.layer].add(renderable);
        renderable.proximityFactor = 1.0f;
        return true;
    }

    public void render(Environment environment) {
        // The ground point the camera looks at; lights and terrain are centred on it.
        viewerPos.x = camera.position.x - cameraOffset.x;
        viewerPos.y = camera.position.z - cameraOffset.z;

        environment.lights.setOrigin(viewerPos.x, viewerPos.y);
        lightRenderer.render(environment.lights, viewerPos.x, viewerPos.y);

        GL20 gl = Gdx.gl20;
        // Refreshes the combined matrix that the terrain and mesh renderers below receive.
        camera.update();

        gl.glEnable(GL20.GL_DEPTH_TEST);
        if (terrainEnabled) {
            // Terrain is drawn with face culling and blending off; both are turned back on for the
            // layers afterwards.
            gl.glDisable(GL20.GL_CULL_FACE);
            gl.glDisable(GL20.GL_BLEND);

            // Squared distance against 132.25, so the terrain refreshes when the viewer has moved
            // at least 11.5 units since the last refresh.
            if (lastTerrainPos.dst2(viewerPos) >= TERRAIN_RANGE) {
                lastTerrainPos.set(viewerPos);
                terrainRenderer.refresh(viewerPos);
            }
            terrainRenderer.render(camera.combined, C.context.environment.lights, lightRenderer);
        }

        gl.glEnable(GL20.GL_CULL_FACE);
        gl.glEnable(GL20.GL_BLEND);
        gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // Unit 2 gets the water texture and unit 0 the game texture; neither is rebound while the
        // layers are drawn.
        gl.glActiveTexture(GL20.GL_TEXTURE2);
        Assets.terrain.water.bind();
        gl.glActiveTexture(GL20.GL_TEXTURE0);
        Assets.game.texture.bind();

        // Tracks which buffer is bound on unit 1 (true for shadowFrameBuffer, false for
        // frameBuffer) so it is rebound only when a layer needs the other one.
        boolean depthTexture = true;
        gl.glActiveTexture(GL20.GL_TEXTURE1);
        lightRenderer.shadowFrameBuffer.getColorBufferTexture().bind();

        lastRenderCount = 0;

        for (int i = 0; i < renderables.length; i++) {
            Layer layer = renderables[i];
            if (layer.size > 0) {
                // Layers with a single item skip the sort; the sort bounds use size because the
                // backing array can be longer than the queued items.
                if (layer.size > 1)
                    QuickSort.quickSort(layer.items, 0, layer.size - 1);

                // Low layers and water sample the shadow buffer, the rest the light buffer
                if (i <= Layer.LowStatic || i == Layer.Water) {
                    if (!depthTexture) {
                        depthTexture = true;
                        gl.glActiveTexture(GL20.GL_TEXTURE1);
                        lightRenderer.shadowFrameBuffer.getColorBufferTexture().bind();
                    }
                }
                else {
                    if (depthTexture) {
                        depthTexture = false;
                        gl.glActiveTexture(GL20.GL_TEXTURE1);
                        lightRenderer.frameBuffer.getColorBufferTexture().bind();
                    }
                }

                // Water goes through waterRenderer with the terrain mesh data.
                if (i == Layer.Water) {
                    waterRenderer.begin(Assets.game.terrainMeshData, environment);
                    for (int j = 0; j < layer.size; j++) {
                        Renderable renderable = layer.items[j];
                        waterRenderer.render(renderable, camera.combined);
                        lastRenderCount++;
                    }
                    waterRenderer.end();
                }
                else if (i <= Layer.LowDecorator || i == Layer.HighDecorator) {
                    // Terrain, LowDecorator and HighDecorator go through meshRenderer with the
                    // terrain mesh data.
                    meshRenderer.begin(Assets.game.terrainMeshData, environment);
                    for (int j = 0; j < layer.size; j++) {
                        Renderable renderable = layer.items[j];
                        meshRenderer.render(renderable, camera.combined);
                        lastRenderCount++;
                    }
                    meshRenderer.end();
                }
                else if (i == Layer.LowSkinned || i == Layer.HighSkinned) {
                    skinnedMeshRenderer.begin(Assets.game.skinnedMeshData, environment);
                    for (int j = 0; j < layer.size; j++) {
                        Renderable renderable = layer.items[j];
                        // Renderables without a skin are skipped and not counted in
                        // lastRenderCount.
                        if (renderable.skin != null) {
                            skinnedMeshRenderer.render(renderable, camera.combined);
                            lastRenderCount++;
                        }
                    }
                    skinnedMeshRenderer.end();
                }
                else if (i == Layer.StaticItem) {
                    meshRenderer.begin(Assets.game.itemMeshData, environment);
                    for (int j = 0; j < layer.size; j++) {
                        Renderable renderable = layer.items[j];
                        meshRenderer.render(renderable, camera.combined);
                        lastRenderCount++;
                    }
                    meshRenderer.end();
                }
                else if (i == Layer.Particle) {
                    // Particles draw with the depth test off, so geometry never hides them; the
                    // depth test is restored afterwards.
                    gl.glDisable(GL20.GL_DEPTH_TEST);
                    meshRenderer.begin(Assets.game.staticMeshData, environment);
                    for (int j = 0; j < layer.size; j++) {
                        Renderable renderable = layer.items[j];
                        meshRenderer.render(renderable, camera.combined);
                        lastRenderCount++;
                    }
                    meshRenderer.end();
                    gl.glEnable(GL20.GL_DEPTH_TEST);
                }
                else if (i == Layer.LowAdditive) {
                    // Additive blending with the depth test still on, so nearer geometry hides
                    // these effects; the normal alpha blend is restored afterwards.
                    gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                    meshRenderer.begin(Assets.game.staticMeshData, environment);
                    for (int j = 0; j < layer.size; j++) {
                        Renderable renderable = layer.items[j];
                        meshRenderer.render(renderable, camera.combined);
                        lastRenderCount++;
                    }
                    meshRenderer.end();
                    gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                }
                else if (i == Layer.Additive) {
                    // Additive blending with the depth test off, drawn over everything; both
                    // states are restored for later layers.
                    gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                    gl.glDisable(GL20.GL_DEPTH_TEST);
                    meshRenderer.begin(Assets.game.staticMeshData, environment);
                    for (int j = 0; j < layer.size; j++) {
                        Renderable renderable = layer.items[j];
                        meshRenderer.render(renderable, camera.combined);
                        lastRenderCount++;
                    }
                    meshRenderer.end();
                    gl.glEnable(GL20.GL_DEPTH_TEST);
                    gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                }
                else {
                    // The remaining layers, LowStatic and HighStatic, use the static mesh data.
                    meshRenderer.begin(Assets.game.staticMeshData, environment);
                    for (int j = 0; j < layer.size; j++) {
                        Renderable renderable = layer.items[j];
                        meshRenderer.render(renderable, camera.combined);
                        lastRenderCount++;
                    }
                    meshRenderer.end();
                }
            }
        }

        // sprite batches (the light maps, the HUD) draw clockwise quads
        gl.glDisable(GL20.GL_CULL_FACE);
        gl.glActiveTexture(GL20.GL_TEXTURE0);
        // Unbinds the vertex and index buffers so later GL users do not draw from the last mesh's
        // buffers.
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);

        // Layers are emptied every frame, so renderables must be queued again before each render.
        for (int i = 0; i < renderables.length; i++) {
            renderables[i].clear();
        }
        drawCount = 0;
    }

    public int getLastRenderCount() {
        return lastRenderCount;
    }

    @Override
    public void dispose() {
        // Frees the light, static mesh and skinned mesh renderers.
        lightRenderer.dispose();
        meshRenderer.dispose();
        skinnedMeshRenderer.dispose();
    }

    /**
     * Sets cameraOffset to CAM_OFFSET × base zoom × zoom, so zoom 2 doubles it. The camera
     * position is not moved here, but the cull and the viewer point use the new offset.
     */
    public void setZoomLevel(float zoom) {
        this.cameraOffset.set(CAM_OFFSET).scl(this.zoom * zoom);
    }

    /**
     * Stores the camera-to-target distance as a ratio of the starting distance, so the cull area
     * scales with it: at twice the distance, visibleRange doubles.
     */
    public void updateCameraDistanceToTarget(Vector3 cameraTarget) {
        this.cameraDistanceToTarget = this.camera.position.dst(cameraTarget) / this.initialCameraDistanceToTarget;
    }
}
