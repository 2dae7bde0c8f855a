/*
 * A front for a tree of QuadTreeNode objects that store entities by position. init must be called
 * first to build the root over a square of the given size with its origin at 0,0. Entities record
 * the node that holds them, which lets update and remove skip a search from the root. Queries fill
 * a QuadTreeQueryResult with whole nodes, not single entities.
 */
package fabrica.game.world;

public class QuadTree {
	private QuadTreeNode root;
	
	public void init(int size) {
		root = new QuadTreeNode(this, 0, size, 0, 0);
	}
	
	public boolean update(Entity item) {
		if (item.quadTreeNode != null) {
			// An entity still inside its node's square stays where it is. Otherwise it is removed
			// and placed again from the root. The result is true either way.
			if (item.quadTreeNode.isInside(item))
				return true;
			else {
				item.quadTreeNode.remove(item);
				item.quadTreeNode = null;
			}
		}
		root.add(item);
		return true;
	}
	
	public void remove(Entity item) {
		if (item.quadTreeNode != null) {
			item.quadTreeNode.remove(item);
			item.quadTreeNode = null;
		}
	}
	
	public void query(float x, float y, float bounds, QuadTreeQueryResult result) {
		root.query((int)x, (int)y, bounds, result);
	}

	public void queryAll(QuadTreeQueryResult result) {
		root.queryAll(result);
	}

	public void query(Entity[] viewers, QuadTreeQueryResult result) {
		root.query(viewers, result);
	}

	public void queryVisible(long currentTime, long timeout, QuadTreeQueryResult result) {
		// Nodes seen after currentTime minus timeout count as visible.
		root.queryVisible(currentTime - timeout, result);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		root.toString(sb);
		return sb.toString();
	}

	public void dispose() {
		root.dispose();
		root = null;
	}

}
