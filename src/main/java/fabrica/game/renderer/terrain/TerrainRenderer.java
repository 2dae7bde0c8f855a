package fabrica.game.renderer.terrain;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import fabrica.game.light.LightMap;
import fabrica.game.renderer.LightRenderer;

/**
 * Draws the ground of the local terrain around the viewer.
 */
public interface TerrainRenderer extends Disposable {
	/** Rebuilds the ground around the viewer's position. */
	void refresh(Vector2 viewer);

	void render(Matrix4 worldViewMatrix, LightMap lightMap, LightRenderer lightRenderer);
}
