package fabrica.g3d.animation;

/**
 * One joint per bone, indexed by Bone.index.
 */
public class Pose {

	public final Joint[] joints;

	public Pose(int boneCount) {
		joints = new Joint[boneCount];
		for (int i = 0; i < boneCount; i++)
			joints[i] = new Joint();
	}

	public void copyFrom(Pose pose) {
		for (int i = 0; i < joints.length; i++)
			joints[i].set(pose.joints[i]);
	}
}
