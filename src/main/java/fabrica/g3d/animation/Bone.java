package fabrica.g3d.animation;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.XmlReader.Element;

/**
 * A node of the armature. Joints read for a bone are relative to its parent.
 */
public class Bone {

	public final String name;
	public final int index;
	public Bone parent;
	public int childCount;
	public Bone[] children;

	/** The bone's joint in the rest animation, relative to its parent. */
	public Joint restJoint;
	/** Inverse of the bone's rest transform in model space. */
	public final Matrix4 restAbsInvMatrix = new Matrix4();

	private final Joint restAbsJoint = new Joint();

	public Bone(Element element) {
		name = element.getAttribute("name");
		index = element.getIntAttribute("index");
	}

	/**
	 * From a root bone down: combines the rest joints along the hierarchy and keeps the inverse.
	 */
	public void calculateRestRelativeMatrix() {
		if (parent == null)
			restAbsJoint.set(restJoint);
		else
			restAbsJoint.setCombined(parent.restAbsJoint, restJoint);
		restAbsInvMatrix.set(restAbsJoint.getMatrix()).inv();
		for (int i = 0; i < childCount; i++)
			children[i].calculateRestRelativeMatrix();
	}

	/**
	 * Writes this bone's and its children's model-space joints into output.
	 */
	public void computePose(Pose framePose, Pose output) {
		if (parent == null)
			output.joints[index].set(framePose.joints[index]);
		else
			output.joints[index].setCombined(output.joints[parent.index], framePose.joints[index]);
		for (int i = 0; i < childCount; i++)
			children[i].computePose(framePose, output);
	}
}
