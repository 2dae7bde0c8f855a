/*
 * Draws skinned meshes whose vertices carry bone weights, using a skinning shader that also
 * samples a light map. The shader is loaded from the given base directory, and every attribute and
 * uniform location it needs is looked up once in the constructor. Each batch runs in a fixed
 * order: begin binds one MeshData and sets per-environment uniforms, then render is called per
 * renderable, then end. Render sets per-object matrices, colour and bone matrices, then draws that
 * mesh's slice of the shared index data. The gl handle and meshData are only valid between begin
 * and end.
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

public class SkinnedMeshRenderer implements Disposable {
	static int FLOAT_SIZE = 4; 
	/**
	 * Interleaved vertex of 12 floats (48 bytes): position, normal, texture coordinates and two
	 * weight pairs, at byte offsets 0, 12, 24, 32 and 40.
	 */
	static final int VERTEX_SIZE = (3 + 3 + 2 + 2 + 2) * FLOAT_SIZE;
	
	/**
	 * Scratch matrix shared by every instance; each render call overwrites it before uploading.
	 */
	public static final Matrix4 modelViewProjectionMatrix = new Matrix4();
	private GL20 gl;

	private final ShaderProgram shader; 
	
	private final int a_position;
	private final int a_normal;
	private final int a_texCoords;
	private final int a_weight1;
	private final int a_weight2;
	
	private final int u_lightPosition;
	private final int u_lightCoords;
	private final int u_lightMap;
	private final int u_normalMatrix;
	private final int u_diffuseColor;
	private final int u_modelMatrix;
	private final int u_modelViewProjectionMatrix;

	private final int u_bones;
	
	private MeshData meshData;
	
	public SkinnedMeshRenderer(FileHandle baseDirectory) {
		shader = new ShaderProgram(baseDirectory.child("Shaders/SkinShader.vsh"), baseDirectory.child("Shaders/FragmentShader.fsh"));
		
		a_position = shader.getAttributeLocation("position");
		a_normal = shader.getAttributeLocation("normal");
		a_texCoords = shader.getAttributeLocation("texCoords");
	    a_weight1 = shader.getAttributeLocation("weight1");
	    a_weight2 = shader.getAttributeLocation("weight2");
		
		u_lightPosition = shader.getUniformLocation("lightPosition");
		u_lightCoords = shader.getUniformLocation("lightCoords");
		u_lightMap = shader.getUniformLocation("lightMap");
		u_normalMatrix = shader.getUniformLocation("normalMatrix");
		u_diffuseColor = shader.getUniformLocation("diffuseColor");
		u_modelMatrix = shader.getUniformLocation("modelMatrix");
		u_modelViewProjectionMatrix = shader.getUniformLocation("modelViewProjectionMatrix");
		
		u_bones = shader.getUniformLocation("bones");

		// A location of -1 means the shader does not expose that name; the weight attributes are
		// logged here but not part of the condition.
		if (a_position == -1 || a_normal == -1 || a_texCoords == -1 || u_normalMatrix == -1 || u_lightPosition == -1 || u_lightCoords == -1 || u_lightMap == -1 || u_diffuseColor == -1 || u_modelViewProjectionMatrix == -1 || u_bones == -1 || u_modelMatrix == -1) {
			Log.e("Shader LOG: " + shader.getLog());
			Log.e(String.format("a_position = %d a_normal = %d a_texCoords=%d a_weight1=%d a_weight2=%d", a_position, a_normal, a_texCoords, a_weight1, a_weight2));
			Log.e(String.format("u_lightPosition=%d u_lightCoords=%d u_lightMap=%d u_normalMatrix=%d u_diffuseColor=%d u_modelViewProjectionMatrix=%d ", u_lightPosition, u_lightCoords, u_lightMap, u_normalMatrix, u_diffuseColor, u_modelViewProjectionMatrix));
			Log.e(String.format("u_bones=%d", u_bones));
			GLError.checkGlError("SkinnedMeshRenderer init");
			// Construction fails outright rather than leaving a renderer that would draw with
			// unmapped inputs.
			throw new IllegalStateException("SkinMeshShaderAttributes was not mapped correctly to shader");
		}
	}
	
	public void begin(MeshData meshData, Environment environment) {
		this.meshData = meshData;
		// The mesh data is bound before the attribute pointers are set, so the offsets below refer
		// to its interleaved vertices.
		meshData.bind();
		gl = Gdx.graphics.getGL20();
		shader.begin();
		shader.setVertexAttribute(a_position, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, 0);
		shader.enableVertexAttribute(a_position);
		shader.setVertexAttribute(a_normal, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, FLOAT_SIZE * 3);
		shader.enableVertexAttribute(a_normal);
		shader.setVertexAttribute(a_texCoords, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, FLOAT_SIZE * 6);
		shader.enableVertexAttribute(a_texCoords);
		shader.setVertexAttribute(a_weight1, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, FLOAT_SIZE * 8);
		shader.enableVertexAttribute(a_weight1);
		shader.setVertexAttribute(a_weight2, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, FLOAT_SIZE * 10);
		shader.enableVertexAttribute(a_weight2);
		gl.glUniform3f(u_lightPosition, environment.lightPosition.x, environment.lightPosition.y, environment.lightPosition.z);
		// Packs the light map origin and bounds into one vec3, which lets the shader turn world
		// positions into light map coordinates.
		gl.glUniform3f(u_lightCoords, environment.lights.originX, environment.lights.originY, environment.lights.bounds);
		// Points the light map sampler at texture unit 1; whatever the caller binds there is what
		// gets sampled.
		gl.glUniform1i(u_lightMap, 1);
	}

	public void render(Renderable renderable, Matrix4 viewProjectionMatrix) {
		// Combines the view-projection matrix with this object's model matrix into the shared
		// scratch matrix.
		MatrixUtils.mul(modelViewProjectionMatrix, viewProjectionMatrix, renderable.spatial.modelMatrix);
		shader.setUniformMatrix4(u_modelViewProjectionMatrix, modelViewProjectionMatrix, false);
		shader.setUniformMatrix4(u_modelMatrix, renderable.spatial.modelMatrix, false);
		shader.setUniformMatrix3(u_normalMatrix, renderable.spatial.normalMatrix, false);

		gl.glUniform4f(u_diffuseColor, renderable.color.r, renderable.color.g, renderable.color.b, renderable.color.a);
		// Uploads boneCount 4x4 matrices from the skin into the bones array uniform.
		shader.setUniformMatrix4fv(u_bones, renderable.skin.boneMatrices, renderable.skin.boneCount, false);
		
		Mesh model = renderable.mesh;
		// The last argument is a byte offset: indexOffset 300 with 2-byte indices starts drawing
		// 600 bytes into the index data.
		gl.glDrawElements(GL20.GL_TRIANGLES, model.indices, meshData.drawType, model.indexOffset * meshData.indexByteCount);
	}

	public void end() {
		// Disables every attribute enabled in begin, so a renderer with a different vertex layout
		// does not inherit stale pointers.
		shader.disableVertexAttribute(a_position);
		shader.disableVertexAttribute(a_normal);
		shader.disableVertexAttribute(a_texCoords);
		shader.disableVertexAttribute(a_weight1);
		shader.disableVertexAttribute(a_weight2);
		shader.end();
		// Dropping the reference marks that render must not be called again until the next begin.
		meshData = null;
	}

	@Override
	public void dispose() {
		shader.dispose();
	}
}
