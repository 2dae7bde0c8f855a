/*
 * Holds one drawable object's mesh, skin, transform and tint, plus an optional Box2D body that
 * mirrors it on the ground plane. Both creation methods map the 3D x and z position to the body's
 * 2D x and y, and register this object as user data on the body and the fixture so collision
 * callbacks can find it. Instances sort by distanceToObserver, nearest first.
 */
package fabrica.g3d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import fabrica.g3d.animation.Skin;

public class Renderable implements Comparable<Renderable> {

    public byte layer;
    public Mesh mesh;
    public Skin skin;
    public Spatial spatial;
    public Body body;
    public Color color;
    public float proximityFactor;
    public boolean useEnvironmentLights;
    public boolean collide;

    public Renderable() {
        spatial = new Spatial();
        color = new Color(1.0f, 1.0f, 1.0f, 1.0f);
        proximityFactor = 0;
        useEnvironmentLights = true;
    }

    public float distanceToObserver;

    /**
     * Shared by every instance and overwritten field by field on each polygon call, so each value
     * it relies on is set before createBody.
     */
    static BodyDef staticBodyDef = new BodyDef();
    protected Fixture fixture;

    public void createPolygonShape(World b2world, boolean sensor, float angle) {

        staticBodyDef.type = BodyDef.BodyType.StaticBody;
        staticBodyDef.position.set(spatial.position.x, spatial.position.z);
        staticBodyDef.fixedRotation = true;
        // degrees to radians, negated
        staticBodyDef.angle = -angle * 0.017453292f;

        body = b2world.createBody(staticBodyDef);
        body.setUserData(this);

        final PolygonShape shape = new PolygonShape();
        // Half-extents come from the footprint, so bounds.x 2 and bounds.z 4 give a 2 by 4 box.
        shape.setAsBox(spatial.bounds.x / 2, spatial.bounds.z / 2);
        fixture = body.createFixture(shape, 1.0f);
        fixture.setSensor(sensor);
        fixture.setFriction(0.01f);
        fixture.setUserData(this);

    }

    public void createCircleShape(World b2world) {

        BodyDef bodyDef = new BodyDef();
        bodyDef.fixedRotation = true;
        bodyDef.position.set(spatial.position.x, spatial.position.z);
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // Dynamic, non-rotating body with radius 0.55, and the linear damping of 10 slows it
        // quickly once it is pushed.
        bodyDef.linearDamping = 10f;

        body = b2world.createBody(bodyDef);
        body.setUserData(this);

        final CircleShape shape = new CircleShape();
        shape.setRadius(0.55f);
        fixture = body.createFixture(shape, 0.097f);
        fixture.setFriction(0.01f);
        fixture.setRestitution(0);
        fixture.setUserData(this);
        fixture.setSensor(false);

    }

    /**
     * Destroys the fixture before its body and clears body, so a second call does nothing.
     */
    public void dispose(World b2world) {
        if (body != null) {
            body.destroyFixture(fixture);
            b2world.destroyBody(body);
            body = null;
        }
    }

    @Override
    public int compareTo(Renderable r) {
        // Uses < and >, so a NaN distance compares equal to every other value.
        return distanceToObserver < r.distanceToObserver ? -1 : distanceToObserver > r.distanceToObserver ? 1 : 0;
    }
}
