/*
 * One square cell of the quad tree. Every node below MAX_DEPTH builds its four children when it is
 * created, so splitting only changes the subdivided flag. A node that is not subdivided holds
 * entities directly. When it reaches 50 entities it splits and hands them down to the child that
 * covers each one's position. Queries go down into children whose squares overlap the search area
 * and add each matching leaf node to the result.
 */
package fabrica.game.world;

import fabrica.utils.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class QuadTreeNode {
	final static int MAX_DEPTH = 4;
	final static int MAX_ITEMS = 50;
	
	public long lastVisibleTime;
	
	public final QuadTree tree;
	private final int depth;
	private final int size;
	private final int halfSize;
	private final int originX;
	private final int originY;
	public final ArrayList<Entity> items;
	
	private final QuadTreeNode[][] nodes;
	private boolean subdivided;
	
	protected QuadTreeNode(QuadTree tree, int depth, int size, int originX, int originY) {
		this.tree = tree;
		this.depth = depth;
		this.size = size;
		// Child k along each axis covers from origin plus k times halfSize. For example, a 1024
		// node at 0,0 has children at 0 and 512.
		this.halfSize = size / 2;
		this.originX = originX;
		this.originY = originY;
		
		items = new ArrayList<Entity>();
		
		int[] sizes = new int[]{2, 2};
		nodes = (QuadTreeNode[][]) Array.newInstance(QuadTreeNode.class, sizes);
		subdivided = false;
		
		if (depth < MAX_DEPTH) {
			depth++;
			
			nodes[0][0] = new QuadTreeNode(tree, depth, halfSize, originX, originY);
			nodes[0][1] = new QuadTreeNode(tree, depth, halfSize, originX, originY + halfSize);
			
			nodes[1][0] = new QuadTreeNode(tree, depth, halfSize, originX + halfSize, originY);
			nodes[1][1] = new QuadTreeNode(tree, depth, halfSize, originX + halfSize, originY + halfSize);
		}
	}

	protected void add(Entity item) {
		if (subdivided) {
			// For example, with origin 0 and halfSize 512, x 700 gives quadrant 1. Positions at or
			// past the far edge are clamped into quadrant 1.
			int qx = ((int)(item.pos.x - originX)) / halfSize;
			int qy = ((int)(item.pos.y - originY)) / halfSize;
			
			if (qx > 1) qx = 1;
			if (qy > 1) qy = 1;
			
			if (qx < 0 || qy < 0) {
				Log.e("Cannot add " + item + " to quadtree: " + originX + ":" + originY + " @ " + item.pos.x + ":" + item.pos.y + " depth:" + depth + " halfSize:" + halfSize + " (" + qx + ":" + qy +")");
				item.quadTreeNode = null;
			}
			else {
				nodes[qx][qy].add(item);

				// A child takes on the parent's visible time if that time is newer.
				if (lastVisibleTime > nodes[qx][qy].lastVisibleTime)
					nodes[qx][qy].lastVisibleTime = lastVisibleTime;
			}
		}
		else {
			items.add(item);
			
			// After subdivide moves the entities to the children, the list is cleared. The entity
			// is never marked as held here, because the child it went to has already marked it.
			if (items.size() >= MAX_ITEMS && depth < MAX_DEPTH) {
				subdivide();
				items.clear();
			}
			else {
				item.quadTreeNode = this;
			}
		}
	}

	private void subdivide() {
		subdivided = true;
		
		//redistribute
		int count = items.size();
		for (int i = 0; i < count; i++) {
			Entity item = items.get(i);
			add(item);
		}
	}

	protected void query(int x, int y, float bounds, QuadTreeQueryResult result) {
		if (subdivided) {
			for (int qx = 0; qx < 2; qx++) {
				for (int qy = 0; qy < 2; qy++) {
					QuadTreeNode node = nodes[qx][qy];
					if (node == null) continue;
					// Skips any child whose square lies fully outside the box of half width bounds
					// around x,y.
					if (x + bounds < node.originX) continue;
					if (y + bounds < node.originY) continue;
					if (x - bounds > node.originX + node.size) continue;
					if (y - bounds > node.originY + node.size) continue;
					node.query(x, y, bounds, result);
				}
			}
		}
		else {
			result.add(this);
		}
	}

	protected void queryAll(QuadTreeQueryResult result) {
		if (subdivided) {
			for (int qx = 0; qx < 2; qx++) {
				for (int qy = 0; qy < 2; qy++) {
					QuadTreeNode node = nodes[qx][qy];
					if (node == null) continue;
					node.queryAll(result);
				}
			}
		}
		else {
			result.add(this);
		}
	}

	public void toString(StringBuilder sb) {
		for (int i = 0; i < depth; i++)
			sb.append(" ");
		sb.append(depth + "> " + originX + ":" + originY + " size:" + size + " items:" + items.size());
		sb.append("\n");
		
		if (subdivided) {
			for (int qx = 0; qx < 2; qx++) {
				for (int qy = 0; qy < 2; qy++) {
					QuadTreeNode node = nodes[qy][qx];
					if (node == null) continue;
					node.toString(sb);
				}
			}
		}
	}

	public void remove(Entity item) {
		items.remove(item);
		
		if (subdivided && items.isEmpty())
			subdivided = false;
	}

	public boolean isInside(Entity item) {
		return item.pos.x >= originX && item.pos.x < originX + size && item.pos.y >= originY && item.pos.y < originY + size;
	}

	public boolean isInside(int x, int y) {
		return !(x < originX || x >= originX + size || y < originY || y >= originY + size);
	}

	public void query(Entity[] viewers, QuadTreeQueryResult result) {
		if (subdivided) {
			for (int qx = 0; qx < 2; qx++) {
				for (int qy = 0; qy < 2; qy++) {
					QuadTreeNode node = nodes[qx][qy];
					if (node == null) continue;
					boolean inBounds = false;
					for (int i = 0; i < viewers.length; i++) {
						Entity viewer = viewers[i];
						// Half the view range is the half width of each viewer's box. A child is
						// searched if any viewer's box overlaps it.
						float bounds = viewer.dna.viewRange / 2;
						if (viewer.pos.x + bounds < node.originX) continue;
						if (viewer.pos.y + bounds < node.originY) continue;
						if (viewer.pos.x - bounds > node.originX + node.size) continue;
						if (viewer.pos.y - bounds > node.originY + node.size) continue;
						inBounds = true;
						break;
					}
					if (!inBounds) continue;
					node.query(viewers, result);
				}
			}
		}
		else {
			result.add(this);
		}
	}

	public void queryVisible(long time, QuadTreeQueryResult result) {
		if (subdivided) {
			for (int qx = 0; qx < 2; qx++) {
				for (int qy = 0; qy < 2; qy++) {
					QuadTreeNode node = nodes[qx][qy];
					if (node == null) continue;
					node.queryVisible(time, result);
				}
			}
		}
		else {
			// Only leaves seen after the cutoff time are added.
			if (lastVisibleTime > time)
				result.add(this);
		}
	}

	@Override
	public String toString() {
		return "depth=" + depth + " " + originX + ":" + originY + " size=" + size + " items=" + items.size() + " lastVisible=" + lastVisibleTime;
	}

	public void dispose() {
		items.clear();
		for (int qx = 0; qx < 2; qx++) {
			for (int qy = 0; qy < 2; qy++) {
				QuadTreeNode node = nodes[qx][qy];
				if (node == null) continue;
				node.dispose();
				nodes[qx][qy] = null;
			}
		}
	}

}
