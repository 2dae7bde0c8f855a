/*
 * Gathers the quad tree nodes found by a query and exposes every entity inside them as one flat
 * iteration. Callers add nodes, walk the result with the nested iterator, then call clear so the
 * same array can be reused for the next query.
 */
package fabrica.game.world;

public class QuadTreeQueryResult implements Iterable<Entity> {
	public int count;
	public QuadTreeNode[] items;

	public QuadTreeQueryResult() {
		items = createArray(500);
	}

	protected QuadTreeNode[] createArray(int size) {
		return new QuadTreeNode[size];
	}

	public void add(QuadTreeNode entity) {
		if (count >= items.length) {
			// When full, the array grows by 64 slots and keeps the existing entries in order.
			QuadTreeNode[] newItems = createArray(items.length + 64);
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}
		items[count] = entity;
		count++;
	}

	public void clear() {
		// Only the count is reset; the array keeps its size and its old references.
		count = 0;
	}

	@Override
	public Iterator iterator() {
		return new Iterator();
	}

	public class Iterator implements java.util.Iterator<Entity> {
		int currentNode = 0;
		int currentNodeItemPos = 0;

		protected Iterator() {
		}

		@Override
		public boolean hasNext() {
			boolean result = false;
			if (count != 0) {
				// Skips nodes whose item lists are empty or already consumed, so a run of empty
				// nodes ends the walk only when count is reached.
				while (currentNode < count && currentNodeItemPos >= items[currentNode].items.size()) {
					currentNodeItemPos = 0;
					currentNode++;
				}
				if (currentNode < count && currentNodeItemPos < items[currentNode].items.size()) {
					result = true;
				}
			}
			return result;
		}

		@Override
		public void remove() {
		}

		@Override
		public Entity next() {
			// This method does not skip empty nodes, so it relies on a prior hasNext call to leave
			// the position on a real item.
			return items[currentNode].items.get(currentNodeItemPos++);
		}
	}
}
