/*
 * Draws rigid meshes lit by a directional light position and a sampled light map, through a mesh
 * shader loaded from the given base directory. The constructor resolves every attribute and
 * uniform location once and refuses to build if any is missing. Callers run begin with one
 * MeshData and the environment, then render for each renderable, then end. Begin fixes the vertex
 * layout and scene-wide uniforms. Render uploads per-object matrices and colour, then draws that
 * mesh's range of indices.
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

public class StaticMeshRenderer implements Disposable {
	static int FLOAT_SIZE = 4; 
	/**
	 * Interleaved vertex of 8 floats (32 bytes): position at byte 0, normal at 12, texture
	 * coordinates at 24.
	 */
	static final int VERTEX_SIZE = (3 + 3 + 2) * FLOAT_SIZE;
	
	/**
	 * Scratch matrix shared by every instance and overwritten on each render call.
	 */
	public static final Matrix4 modelViewProjectionMatrix = new Matrix4();
	private GL20 gl;
	
	private final ShaderProgram shader; 
	
	private final int a_position;
	private final int a_normal;
	private final int a_texCoords;
	
	private final int u_lightPosition;
	private final int u_lightCoords;
	private final int u_lightMap;
	private final int u_normalMatrix;
	private final int u_modelMatrix;
	private final int u_diffuseColor;
	private final int u_modelViewProjectionMatrix;
	
	private MeshData meshData;
	
	public StaticMeshRenderer(FileHandle baseDirectory) {
		shader = new ShaderProgram(baseDirectory.child("Shaders/MeshShader.vsh"), baseDirectory.child("Shaders/FragmentShader.fsh"));
		
		a_position = shader.getAttributeLocation("position");
		a_normal = shader.getAttributeLocation("normal");
		a_texCoords = shader.getAttributeLocation("texCoords");
		
		u_lightPosition = shader.getUniformLocation("lightPosition");
		u_lightCoords = shader.getUniformLocation("lightCoords");
		u_lightMap = shader.getUniformLocation("lightMap");
		u_normalMatrix = shader.getUniformLocation("normalMatrix");
		u_modelMatrix = shader.getUniformLocation("modelMatrix");
		u_diffuseColor = shader.getUniformLocation("diffuseColor");
		u_modelViewProjectionMatrix = shader.getUniformLocation("modelViewProjectionMatrix");
		// Any -1 location means the compiled shader lacks that name, so construction stops with an
		// exception after logging the shader log and all locations.
		if (a_position == -1 || a_normal == -1 || a_texCoords == -1 || u_normalMatrix == -1 || u_lightPosition == -1 || u_lightCoords == -1 || u_lightMap == -1 || u_diffuseColor == -1 || u_modelViewProjectionMatrix == -1 || u_modelMatrix == -1) {
			Log.e("Shader LOG: " + shader.getLog());
			Log.e(String.format("a_position = %d a_normal = %d a_texCoords=%d u_lightCoords=%d u_lightMap=%d", a_position, a_normal, a_texCoords, u_lightCoords, u_lightMap));
			Log.e(String.format("u_lightPosition=%d u_lightCoords=%d u_lightMap=%d u_normalMatrix=%d u_diffuseColor=%d u_modelViewProjectionMatrix=%d ", u_lightPosition, u_lightCoords, u_lightMap, u_normalMatrix, u_diffuseColor, u_modelViewProjectionMatrix));
			GLError.checkGlError("StaticMeshRenderer init");
			throw new IllegalStateException("MeshShaderAttributes were not mapped correctly to shader");
		}
	}
	
	public void begin(MeshData meshData, Environment environment) {
		gl = Gdx.graphics.getGL20();
		this.meshData = meshData;
		// Binding first makes the attribute offsets below refer to this mesh data's vertices.
		meshData.bind();
		shader.begin();
		shader.setVertexAttribute(a_position, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, 0);
		shader.enableVertexAttribute(a_position);
		shader.setVertexAttribute(a_normal, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, FLOAT_SIZE * 3);
		shader.enableVertexAttribute(a_normal);
		shader.setVertexAttribute(a_texCoords, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, FLOAT_SIZE * 6);
		shader.enableVertexAttribute(a_texCoords);
		gl.glUniform3f(u_lightPosition, environment.lightPosition.x, environment.lightPosition.y, environment.lightPosition.z);
		// Packs the light map origin and bounds into one vec3 so the shader can map world
		// positions into the light map.
		gl.glUniform3f(u_lightCoords, environment.lights.originX, environment.lights.originY, environment.lights.bounds);
		// Selects texture unit 1 for the light map sampler.
		gl.glUniform1i(u_lightMap, 1);
	}
	
	
	public void render(Renderable renderable, Matrix4 viewProjectionMatrix) {
		// Builds this object's model-view-projection in the shared scratch matrix from the
		// view-projection and model matrices.
		MatrixUtils.mul(modelViewProjectionMatrix, viewProjectionMatrix, renderable.spatial.modelMatrix);
		shader.setUniformMatrix4(u_modelViewProjectionMatrix, modelViewProjectionMatrix, false);
		shader.setUniformMatrix4(u_modelMatrix, renderable.spatial.modelMatrix, false);
		shader.setUniformMatrix3(u_normalMatrix, renderable.spatial.normalMatrix, false);

		gl.glUniform4f(u_diffuseColor, renderable.color.r, renderable.color.g, renderable.color.b, renderable.color.a);
		
		Mesh model = renderable.mesh;
		// A renderable without a mesh is reported with its description, after its uniforms have
		// already been set.
		if (model == null) {
			throw new IllegalStateException("Model not found for " + renderable);
		}
		// Draws model.indices indices starting at a byte offset: indexOffset 120 with 4-byte
		// indices starts 480 bytes in.
		Gdx.gl20.glDrawElements(GL20.GL_TRIANGLES, model.indices, meshData.drawType, model.indexOffset * meshData.indexByteCount);
		
	}

	public void end() {
		// Undoes the three enables from begin before the shader is released.
		shader.disableVertexAttribute(a_position);
		shader.disableVertexAttribute(a_normal);
		shader.disableVertexAttribute(a_texCoords);
		shader.end();
		// Clearing meshData marks the end of the batch; render needs a new begin first.
		meshData = null;
	}

	@Override
	public void dispose() {
		shader.dispose();
	}
}
