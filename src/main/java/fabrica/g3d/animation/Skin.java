package fabrica.g3d.animation;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;

/**
 * The skinning matrices uploaded for one renderable, 16 floats per bone in bone order.
 */
public class Skin {

	public int boneCount;
	public FloatBuffer boneMatrices;

	public void resize(int boneCount) {
		this.boneCount = boneCount;
		boneMatrices = BufferUtils.newFloatBuffer(boneCount * 16);
	}
}
