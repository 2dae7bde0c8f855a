/*
 * Builds a skeleton from an XML asset element, fills animation poses from a model's joint data,
 * and turns poses into skinning matrices. loadProperties must run before loadModel: it sizes the
 * bone array, builds the bone tree, root list and name map, and registers animations. loadModel
 * then reads seven values per bone and sets rest joints. At runtime interpolate blends two poses,
 * computePose walks the tree from each root, and computeSkin writes one matrix per bone.
 */
package fabrica.g3d.animation;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.XmlReader.Element;

import fabrica.assets.Component;
import fabrica.assets.ComponentManager;
import fabrica.g3d.ModelData;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;

public class Armature implements Component {

	/**
	 * Scratch matrix shared by every instance and refilled for each bone in computeSkin.
	 */
	static Matrix4 tmp = new Matrix4();
	
	public int boneCount;
	
	public Bone[] bones;
	
	public final HashMap<String, Bone> boneMap = new HashMap<String, Bone>();
	
	public final HashMap<String, Animation> animations = new HashMap<String, Animation>();
	
	public final ArrayList<Bone> rootBones = new ArrayList<Bone>();
	
	@Override
	public void loadProperties(ComponentManager components, Element category, Element element, String id) {
		for (int i=0; i<element.getChildCount(); i++)
		{
			Element section = element.getChild(i);
			if ("Bones".equals(section.getName()))
			{
				// Each bone is later stored at its own index, so every index must be below this
				// count.
				boneCount = section.getInt("count");
				bones = new Bone[boneCount];
				{
					final int childCount = section.getChildCount();
					for (int j=0; j<childCount; j++)
					{
						recurseBoneElements(null, section.getChild(j));
					}
				}
			}

			if ("Animations".equals(section.getName()))
			{
				final int childCount = section.getChildCount();
				for (int j=0; j<childCount; j++)
				{
					final Animation animation = new Animation(section.getChild(j));
					// A later animation with the same name replaces the earlier one.
					animations.put(animation.name, animation);
				}
			}
		}
	}
	
	public Pose createPose() {
		// Zero means no Bones section has been read, so a pose would have no joints.
		if (boneCount == 0)
			throw new IllegalStateException("Armature not initialized yet");
		return new Pose(boneCount);
	}
	
	public void loadModel(ModelData model) {
		
		for (Animation animation : animations.values()) {
			
			int frameOffset = 0;
			
			final ArrayList<Pose> readPoses = new ArrayList<Pose>();
			for (int i=0; i<animation.frames; i++) {
				
				Pose pose = createPose();
				
				// A rest animation reads the same block for every frame, with bone b at offset +
				// b*7, and each read overwrites that bone's rest joint.
				if (animation.rest) {
					for (int bone=0; bone<boneCount; bone++) {
						pose.joints[bone].init(bone, model.joints, animation.offset + bone*7);
						bones[bone].restJoint = pose.joints[bone];
					}
				} else {
					for (int bone=0; bone<boneCount; bone++) {
						pose.joints[bone].init(bone, model.joints, animation.offset + frameOffset);
						// Non-rest data is laid out frame by frame: with 3 bones, frame 1 bone 2
						// starts at offset + (1*3+2)*7 = offset + 35.
						frameOffset += 7;
					}
				};
				
				readPoses.add(pose);
			}
			
			animation.poses = readPoses.toArray(new Pose[readPoses.size()]);
			
		}
		
		// This runs only after every animation is read, so rest joints are in place whatever order
		// the map yields.
		for (int i=0; i<rootBones.size(); i++) {
			rootBones.get(i).calculateRestRelativeMatrix();
		}
		
	}
	
	private Bone recurseBoneElements(Bone parent, Element boneElement) {
		
		Bone bone = new Bone(boneElement);
		
		bone.parent = parent;
		bone.childCount = boneElement.getChildCount();
		if (bone.childCount > 0) {
			bone.children = new Bone[bone.childCount];
			for (int i=0; i<bone.childCount; i++) {
				bone.children[i] = recurseBoneElements(bone, boneElement.getChild(i));
			}
		};
		
		boneMap.put(bone.name, bone);
		bones[bone.index] = bone;
		
		if (bone.parent == null)
			rootBones.add(bone);
		
		return bone;
		
	}
	
	public void computePose(Pose framePose, Pose output) {
		for (int i=0; i<rootBones.size(); i++) {
			rootBones.get(i).computePose(framePose, output);
		}
	}
	
	public void interpolate(Pose startPose, Pose endPose, float time, Pose output) {
		//time is relative to start pose.
		for (int i=0; i<boneCount; i++) {
			final Joint startJoint = startPose.joints[i];
			// Times outside 0 to 1 are clamped by copying a pose. At 0.25, position and
			// orientation move a quarter of the way from start toward end.
			if (time < 0) {
				output.joints[i].pos.set(startJoint.pos);
				output.joints[i].orientation.set(startJoint.orientation);
				continue;
			}
			final Joint endJoint = endPose.joints[i];
			if (time > 1) {
				output.joints[i].pos.set(endJoint.pos);
				output.joints[i].orientation.set(endJoint.orientation);
				continue;
			}
			output.joints[i].pos.set(startJoint.pos).lerp(endJoint.pos, time);
			output.joints[i].orientation.set(startJoint.orientation).slerp(endJoint.orientation, time);
		}
	}

	public void computeSkin(Pose pose, Skin skin) {
		
		if (skin.boneCount != boneCount)
			skin.resize(boneCount);
		
		for (int i=0; i<boneCount; i++) {
			Joint joint = pose.joints[i];
			joint.computeMatrix(tmp, bones[i].restAbsInvMatrix);
			skin.boneMatrices.put(tmp.val);
		}
		
		((Buffer) skin.boneMatrices).position(0);
	}
	
}
