/*
 * Draws water surfaces with a dedicated water shader that animates with a timer and samples a
 * water texture and the light map. Locations are resolved once in the constructor, which stops
 * with an exception if the required ones are missing. Each batch calls begin with one MeshData and
 * the environment, then render per renderable, then end. Begin uploads the time and texture-unit
 * uniforms once per batch. Render only sets the two per-object matrices before drawing its index
 * range.
 */
package fabrica.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

import fabrica.g3d.GLError;
import fabrica.g3d.Mesh;
import fabrica.g3d.MeshData;
import fabrica.g3d.Renderable;
import fabrica.g3d.ShaderProgram;
import fabrica.game.Environment;
import fabrica.utils.Log;
import fabrica.utils.MatrixUtils;

public class WaterRenderer implements Disposable {
	static int FLOAT_SIZE = 4; 
	/**
	 * Uses the same 32-byte interleaved layout as static meshes, though only position and texture
	 * coordinates are read; the normal bytes at 12 to 23 are skipped.
	 */
	static final int VERTEX_SIZE = (3 + 3 + 2) * FLOAT_SIZE;
	
	/**
	 * Scratch matrix shared by every instance and overwritten on each render.
	 */
	public static final Matrix4 modelViewProjectionMatrix = new Matrix4();
	private GL20 gl;
	
	private final ShaderProgram shader; 
	
	private final int a_position;
	private final int a_texCoords;
	
	private final int u_time;
	private final int u_waterTexture;
	private final int u_lightCoords;
	private final int u_lightMap;
	private final int u_modelMatrix;
	private final int u_modelViewProjectionMatrix;
	
	private MeshData meshData;
	
	public WaterRenderer(FileHandle baseDirectory) {
		shader = new ShaderProgram(baseDirectory.child("Shaders/WaterShader.vsh"), baseDirectory.child("Shaders/WaterShader.fsh"));
		
		a_position = shader.getAttributeLocation("position");
		a_texCoords = shader.getAttributeLocation("texCoords");
		
		u_lightCoords = shader.getUniformLocation("lightCoords");
		u_lightMap = shader.getUniformLocation("lightMap");
		u_time = shader.getUniformLocation("time");
		u_waterTexture = shader.getUniformLocation("waterTexture");
		u_modelMatrix = shader.getUniformLocation("modelMatrix");
		u_modelViewProjectionMatrix = shader.getUniformLocation("modelViewProjectionMatrix");
		// The light map uniforms are logged but not required; GL ignores uniform calls on location
		// -1, so begin still runs if they are absent.
		if (a_position == -1 || a_texCoords == -1 || u_time == -1 || u_waterTexture == -1 || u_modelViewProjectionMatrix == -1 || u_modelMatrix == -1) {
			Log.e("Shader LOG: " + shader.getLog());
			Log.e(String.format("a_position = %d a_texCoords=%d u_lightCoords=%d u_lightMap=%d", a_position, a_texCoords, u_lightCoords, u_lightMap));
			Log.e(String.format("u_time=%d u_modelViewProjectionMatrix=%d u_waterTexture=%d ", u_time, u_modelViewProjectionMatrix, u_waterTexture));
			GLError.checkGlError("TerrainRenderer init");
			throw new IllegalStateException("MeshShaderAttributes were not mapped correctly to shader");
		}
	}
	
	public void begin(MeshData meshData, Environment environment) {
		gl = Gdx.graphics.getGL20();
		this.meshData = meshData;
		meshData.bind();
		shader.begin();
		shader.setVertexAttribute(a_position, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, 0);
		shader.enableVertexAttribute(a_position);
		// Texture coordinates start at byte 24, after position and the unused normal.
		shader.setVertexAttribute(a_texCoords, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, FLOAT_SIZE * 6);
		shader.enableVertexAttribute(a_texCoords);
		gl.glUniform3f(u_lightCoords, environment.lights.originX, environment.lights.originY, environment.lights.bounds);
		gl.glUniform1i(u_lightMap, 1);
		// The environment's water timer drives the shader's time uniform, fixed for the whole
		// batch.
		gl.glUniform1f(u_time, environment.waterTimer);
		// Water texture is read from unit 2, beside the light map on unit 1.
		gl.glUniform1i(u_waterTexture, 2);
	}

	public void render(Renderable renderable, Matrix4 viewProjectionMatrix) {
		// Fills the shared scratch matrix from the view-projection and this object's model matrix.
		MatrixUtils.mul(modelViewProjectionMatrix, viewProjectionMatrix, renderable.spatial.modelMatrix);
		shader.setUniformMatrix4(u_modelViewProjectionMatrix, modelViewProjectionMatrix, false);
		shader.setUniformMatrix4(u_modelMatrix, renderable.spatial.modelMatrix, false);
		Mesh model = renderable.mesh;
		if (model == null) {
			throw new IllegalStateException("Model not found for " + renderable);
		}
		// Byte offset is indexOffset times the index size, so a mesh at index 60 with 2-byte
		// indices starts 120 bytes in.
		Gdx.gl20.glDrawElements(GL20.GL_TRIANGLES, model.indices, meshData.drawType, model.indexOffset * meshData.indexByteCount);
	}


	public void end() {
		// Only the two attributes enabled in begin are disabled before the shader ends.
		shader.disableVertexAttribute(a_position);
		shader.disableVertexAttribute(a_texCoords);
		shader.end();
		meshData = null;
	}

	@Override
	public void dispose() {
		shader.dispose();
	}
}
