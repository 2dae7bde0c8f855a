package fabrica.g3d.animation;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import fabrica.utils.MatrixUtils;

import java.nio.FloatBuffer;

/**
 * Position and orientation of one bone. In frame poses they are relative to the parent bone; after
 * Armature.computePose they are in model space.
 */
public class Joint {

	private static final Matrix4 tmp = new Matrix4();

	public final Vector3 pos = new Vector3();
	public final Quaternion orientation = new Quaternion();
	private final Matrix4 matrix = new Matrix4();

	/**
	 * Reads 7 floats at floatOffset: position x, y, z then the quaternion x, y, z, w.
	 */
	public void init(int boneIndex, FloatBuffer joints, int floatOffset) {
		pos.set(joints.get(floatOffset), joints.get(floatOffset + 1), joints.get(floatOffset + 2));
		orientation.set(joints.get(floatOffset + 3), joints.get(floatOffset + 4), joints.get(floatOffset + 5), joints.get(floatOffset + 6));
	}

	public void set(Joint joint) {
		pos.set(joint.pos);
		orientation.set(joint.orientation);
	}

	/**
	 * This joint applied after the parent joint: the result is in the parent's space.
	 */
	public void setCombined(Joint parent, Joint local) {
		pos.set(local.pos);
		parent.orientation.transform(pos);
		pos.add(parent.pos);
		orientation.set(parent.orientation).mul(local.orientation);
	}

	/**
	 * Skinning matrix: this joint's transform times the inverse of the bone's rest transform.
	 */
	public void computeMatrix(Matrix4 out, Matrix4 restAbsInv) {
		tmp.set(pos, orientation);
		MatrixUtils.mul(out, tmp, restAbsInv);
	}

	public Matrix4 getMatrix() {
		return matrix.set(pos, orientation);
	}
}
