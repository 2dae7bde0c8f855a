/*
 * Keeps an object's position, rotation and scale, and derives from them a model matrix, a normal
 * matrix and a world-space bounding box. The update methods rebuild the matrices and mark the box
 * stale, and getBoundingBox rebuilds the box lazily. Changes to position, rotation, scale or
 * bounds therefore show up only after an update call. Intersection tests and the ground-plane
 * heading both read this state.
 */
package fabrica.g3d;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * Represents the scale, position and orientation of an object.
 */
public class Spatial {

    public Vector3 position;
    public Vector3 scale;
    public Quaternion rotation;

    /**
     * Full object size on each axis, and the box uses 0.45 of it on each side of the origin.
     */
    public final Vector3 bounds;
    public Matrix4 modelMatrix;
    public Matrix3 normalMatrix;

    private boolean boundingBoxChanged;
    private BoundingBox boundingBox;

    private final static float BOUND_SCALE = .45f;

    public Spatial() {
        position = new Vector3();
        scale = new Vector3(1f, 1f, 1f);
        rotation = new Quaternion();

        bounds = new Vector3(1f, 1f, 1f);

        modelMatrix = new Matrix4();
        normalMatrix = new Matrix3();

        boundingBox = new BoundingBox();
    }

    public void updateModelMatrix() {
        modelMatrix.set(position, rotation, scale);
        // The inverse-transpose keeps normals perpendicular to surfaces under non-uniform scale.
        normalMatrix.set(modelMatrix).inv().transpose();
        boundingBoxChanged = true;
    }

    /**
     * Skips the normal matrix, which keeps its old value until updateModelMatrix runs.
     */
    public void updateModelMatrixOnly() {
        modelMatrix.set(position, rotation, scale);
        boundingBoxChanged = true;
    }

    public float angle() {
        // Rotates the -x axis and returns its heading in the x/z plane in degrees. With no
        // rotation, v2 is (1, 0) and the result is 0.
        v3.set(-1, 0, 0);
        rotation.transform(v3);

        v2.set(-v3.x, v3.z);

        return v2.angle();
    }

    public BoundingBox getBoundingBox() {

        if (boundingBoxChanged) {
            boundingBoxChanged = false;

            // With bounds 2 on an axis, the local box spans -0.9 to 0.9 before the model matrix is
            // applied.
            boundingBox.min.x = -bounds.x * BOUND_SCALE;
            boundingBox.min.y = -bounds.y * BOUND_SCALE;
            boundingBox.min.z = -bounds.z * BOUND_SCALE;

            boundingBox.max.x = bounds.x * BOUND_SCALE;
            boundingBox.max.y = bounds.y * BOUND_SCALE;
            boundingBox.max.z = bounds.z * BOUND_SCALE;

            // The transformed box stays axis-aligned, so a rotation enlarges it.
            boundingBox.mul(modelMatrix);
        }

        return boundingBox;
    }

    /**
     * Scratch vectors shared by every Spatial and used by angle.
     */
    private static Vector3 v3 = new Vector3();
    private static Vector2 v2 = new Vector2();

    public boolean intersects(Spatial spatial) {
        return getBoundingBox().intersects(spatial.getBoundingBox());
    }

    @Override
    public String toString() {
        return "Spatial " + position + " " + bounds + " " + rotation + " " + scale;
    }

}
