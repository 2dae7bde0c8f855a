package fabrica.game.utils;

import com.badlogic.gdx.math.Vector2;

public class VectorUtils {
    private final Vector2 tmpV2 = new Vector2();

    /**
     * Stops distanceRange short of the target: from (0,0) toward (10,0) with range 4 gives (6,0).
     * Already within range, dst stays at from.
     */
    public void near(Vector2 from, float toX, float toY, float distanceRange, Vector2 dst) {
        if (distanceRange > 0) {
            tmpV2.x = toX - from.x;
            tmpV2.y = toY - from.y;
            float len = tmpV2.len() - distanceRange;
            if (len > 0) {
                //move in the direction by distance
                tmpV2.nor();
                dst.x = from.x + tmpV2.x * len;
                dst.y = from.y + tmpV2.y * len;
            } else {
                //the distance to travel is not far enough
                dst.x = from.x;
                dst.y = from.y;
            }
        } else {
            //there is no distance range, go straight to the target
            dst.x = toX;
            dst.y = toY;
        }
    }
}
