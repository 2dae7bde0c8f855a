package fabrica.g3d.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.g3d.ModelData;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.junit.Before;
import org.junit.Test;

import sun.misc.Unsafe;

/**
 * An armature of two bones (a root and a hand one unit above it) read from its XML, with joint data
 * for a rest pose and a two-frame animation that turns the root 90 degrees about Z.
 */
public class ArmatureTest {
    static final String XML = "<Armature id='Test'>"
        + "<Bones count='2'><Bone name='bone-root' index='0'><Bone name='bone-hand.r' index='1'/></Bone></Bones>"
        + "<Animations><Animation name='Rest' frames='1' offset='0' rest='true'/>"
        + "<Animation name='Turn' frames='2' offset='14'/></Animations></Armature>";

    static final float S = (float) Math.sqrt(0.5);
    static final float[] JOINTS = {
        // Rest: both bones one unit above their parent
        0, 1, 0, 0, 0, 0, 1,   0, 1, 0, 0, 0, 0, 1,
        // Turn, frame 0: the rest pose
        0, 1, 0, 0, 0, 0, 1,   0, 1, 0, 0, 0, 0, 1,
        // Turn, frame 1: the root turned 90 degrees about Z
        0, 1, 0, 0, 0, S, S,   0, 1, 0, 0, 0, 0, 1,
    };

    Armature armature;

    @Before
    public void load() throws Exception {
        armature = new Armature();
        armature.loadProperties(null, null, new XmlReader().parse(XML), "Chars/Test");
        // ModelData's constructor reads a file into native buffers; only its joints are read here.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        ModelData model = (ModelData) ((Unsafe) f.get(null)).allocateInstance(ModelData.class);
        model.joints = FloatBuffer.wrap(JOINTS);
        model.jointCount = JOINTS.length;
        armature.loadModel(model);
    }

    @Test
    public void readsTheBoneTreeAndTheFramesOfEachAnimation() {
        assertEquals(2, armature.boneCount);
        Bone root = armature.boneMap.get("bone-root");
        Bone hand = armature.boneMap.get("bone-hand.r");
        assertSame(root, armature.bones[0]);
        assertSame(hand, armature.bones[1]);
        assertSame(root, hand.parent);
        assertSame(hand, root.children[0]);
        assertEquals(1, armature.rootBones.size());
        assertVector(0, 1, 0, hand.restJoint.pos);

        Animation turn = armature.animations.get("Turn");
        assertEquals(2, turn.poses.length);
        assertTrue(armature.animations.get("Rest").rest);
        assertEquals(90, turn.poses[1].joints[0].orientation.getAngleAround(0, 0, 1), 0.01f);
        assertEquals(0, turn.poses[0].joints[0].orientation.getAngle(), 0.01f);
    }

    @Test
    public void posesAreInModelSpaceAndInterpolateBetweenFrames() {
        Animation turn = armature.animations.get("Turn");
        Pose start = armature.createPose();
        Pose end = armature.createPose();
        armature.computePose(turn.poses[0], start);
        armature.computePose(turn.poses[1], end);
        // the hand follows the turned root: one unit along the root's rotated Y
        assertVector(0, 2, 0, start.joints[1].pos);
        assertVector(-1, 1, 0, end.joints[1].pos);

        Pose pose = armature.createPose();
        armature.interpolate(start, end, 0.5f, pose);
        assertVector(-0.5f, 1.5f, 0, pose.joints[1].pos);
        assertEquals(45, pose.joints[0].orientation.getAngleAround(0, 0, 1), 0.01f);

        armature.interpolate(start, end, -1, pose);
        assertVector(0, 2, 0, pose.joints[1].pos);
        armature.interpolate(start, end, 2, pose);
        assertVector(-1, 1, 0, pose.joints[1].pos);
    }

    @Test
    public void skinMatricesMoveRestVerticesWithTheirBone() {
        Pose pose = armature.createPose();
        Skin skin = new Skin();
        armature.computePose(armature.animations.get("Rest").poses[0], pose);
        armature.computeSkin(pose, skin);
        assertEquals(2, skin.boneCount);
        for (int bone = 0; bone < 2; bone++)
            assertVector(0, 2, 0, new Vector3(0, 2, 0).mul(matrix(skin, bone)));

        armature.computePose(armature.animations.get("Turn").poses[1], pose);
        armature.computeSkin(pose, skin);
        // a vertex at the hand in the rest pose goes where the turned hand is
        assertVector(-1, 1, 0, new Vector3(0, 2, 0).mul(matrix(skin, 1)));
        // hand-held items are placed with the hand joint's model-space matrix
        assertVector(-1, 1, 0, new Vector3().mul(pose.joints[1].getMatrix()));
    }

    static Matrix4 matrix(Skin skin, int bone) {
        float[] values = new float[16];
        FloatBuffer matrices = skin.boneMatrices.duplicate();
        ((Buffer) matrices).position(bone * 16);
        matrices.get(values);
        return new Matrix4(values);
    }

    static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals("x of " + v, x, v.x, 0.0001f);
        assertEquals("y of " + v, y, v.y, 0.0001f);
        assertEquals("z of " + v, z, v.z, 0.0001f);
    }
}
