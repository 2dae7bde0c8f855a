/*
 * Buckets entities into square grid cells so overlap checks look only at entities in the cells a
 * box touches. getKeys turns a centred box into cell keys in one shared array, and insert, get and
 * remove all walk those keys. The collision queries drop inactive and marker entities from the
 * hash as they meet them, then test the rest with a centred box overlap.
 */
package fabrica.game.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SpatialHash {
	private static final int DEFAULT_POWER_OF_TWO = 3; // (32=5),(16=4),(8=3),(4=2),(2=1),(1=0)
	private HashMap<Integer, ArrayList<Entity>> hash;
	/**
	 * Shared by every key lookup. It starts with room for 10 cells, so a 16x16 box (3x3 = 9 cells)
	 * fits, and grows when a box spans more cells.
	 */
	private Integer[] cache;

	public SpatialHash() {
		hash = new HashMap<Integer, ArrayList<Entity>>();
		cache = new Integer[10];
	}

	/**
	 * The box is centred on x,y, and each edge is shifted right by 3, so cells are 8 units wide.
	 * For example, with x = 20 and width = 16, sx = 12 >> 3 = 1 and ex = 28 >> 3 = 3, which gives
	 * 3 columns. Each key packs the column into the upper 16 bits and the row into the lower bits.
	 */
	private Integer[] getKeys(float x, float y, float width, float height) {
		int sx = (int) (x - width / 2f) >> DEFAULT_POWER_OF_TWO;
		int sy = (int) (y - height / 2f) >> DEFAULT_POWER_OF_TWO;
		int ex = (int) (width / 2f + x) >> DEFAULT_POWER_OF_TWO;
		int ey = (int) (height / 2f + y) >> DEFAULT_POWER_OF_TWO;
		int count = (ex - sx + 1) * (ey - sy + 1);
		if (cache.length < count) {
			cache = new Integer[count];
		}
		// The array may be longer than this box needs, so it is cleared to keep keys from an
		// earlier call from being read; callers stop at the first null.
		Arrays.fill(cache, null);
		int idx = 0;
		for (int ty = sy; ty <= ey; ty++) {
			for (int tx = sx; tx <= ex; tx++) {
				cache[idx++] = (tx << 16) | ty;
			}
		}
		return cache;
	}

	public void insert(Entity entity) {
		// Keys come from the entity's current position and rotated bounds. remove must see the
		// same values to reach the same cells, or the entity stays listed in its old cells.
		Integer[] keys = getKeys((int) entity.state.x, (int) entity.state.y, entity.rotatedBoundsWidth, entity.rotatedBoundsHeight);
		for (Integer key : keys) {
			if (key == null) {
				break;
			} else {
				if (!hash.containsKey(key)) {
					hash.put(key, new ArrayList<Entity>());
				}
				hash.get(key).add(entity);
			}
		}
	}

	public ArrayList<Entity> get(Entity entity) {
		return get((int) entity.state.x, (int) entity.state.y, entity.rotatedBoundsWidth, entity.rotatedBoundsHeight);
	}

	private ArrayList<Entity> get(float x, float y, float width, float height) {
		Integer[] keys = getKeys(x, y, width, height);
		// An entity that spans several cells is added once per cell, so the result can hold
		// duplicates.
		ArrayList<Entity> result = new ArrayList<Entity>();
		for (Integer key : keys) {
			if (key == null) {
				break;
			} else {
				if (hash.containsKey(key)) {
					result.addAll(hash.get(key));
				}
			}
		}
		return result;
	}

	public void remove(Entity entity) {
		Integer[] keys = getKeys((int) entity.state.x, (int) entity.state.y, entity.rotatedBoundsWidth, entity.rotatedBoundsHeight);
		for (Integer key : keys) {
			if (key == null) {
				break;
			} else {
				if (hash.containsKey(key)) {
					hash.get(key).remove(entity);
				}
			}
		}
	}

	public boolean collidesWithPoint(float x, float y) {
		for (Entity entity : get(x, y, 1f, 1f)) {
			// Stale entries are pruned lazily here. Removing while looping is possible because get
			// returns a fresh list, not the stored one.
			if (!entity.isActive() || entity.state.isMarker()) {
				remove(entity);
				continue;
			}
			if (intersects(x, y, 1f, 1f, entity.state.x, entity.state.y, entity.rotatedBoundsWidth, entity.rotatedBoundsHeight)) {
				return true;
			}
		}
		return false;
	}

	public boolean collides(float x, float y, float width, float height) {
		for (Entity entity : get(x, y, width, height)) {
			// Same pruning as collidesWithPoint; the first live entity that overlaps the box ends
			// the search.
			if (!entity.isActive() || entity.state.isMarker()) {
				remove(entity);
				continue;
			}
			if (intersects(x, y, width, height, entity.state.x, entity.state.y, entity.rotatedBoundsWidth, entity.rotatedBoundsHeight)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both boxes are given by centre and full size. The comparisons are strict, so boxes that only
	 * touch at an edge do not intersect.
	 */
	private boolean intersects(float x, float y, float w, float h, float tx, float ty, float tw, float th) {
		float abx = (w / 2f);
		float aby = (h / 2f);
		float bbx = (tw / 2f);
		float bby = (th / 2f);
		return (x - abx) < (tx + bbx) && (x + abx) > (tx - bbx) && (y - aby) < (ty + bby) && (y + aby) > (ty - bby);
	}
}
