/*
 * Holds the link from a following entity to a followed one, with the point to aim for worked out
 * from the followed entity's position plus an offset.
 */
package fabrica.game.world;

import com.badlogic.gdx.math.Vector2;

public class EntityLink {
	public final Vector2 offset = new Vector2();
	
	public Entity follower;
	public Entity following;
	public float distance;
	
	/**
	 * Both ends must still be set, since the followed entity's link and state are changed before
	 * the references are cleared.
	 */
	public void unlink() {
		follower.link = null;
		following.link = null;
		following.state.linked = null;
		
		follower = null;
		following = null;
	}
	
	/**
	 * For example, a followed entity at (100, 50) with offset (2, -3) gives a target of (102, 47).
	 */
	public float toX() { return following.pos.x + offset.x; }
	public float toY() { return following.pos.y + offset.y; }
}
