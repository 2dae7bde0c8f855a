/*
 * Narrows a quad tree query to items within a radius of a point. A caller sets the centre and
 * radius with setDistance, runs the query, then iterates. The iterator walks the same nodes as the
 * base result but skips any item whose distance from the centre is greater than the radius.
 */
package fabrica.game.world;

public class DistanceQuadTreeQueryResult extends QuadTreeQueryResult {
	private float distance;
	private float x, y;
	
	/**
	 * Must be called before iterating, because hasNext reads these three fields on every step.
	 */
	public void setDistance(float x, float y, float distance) {
		this.x = x;
		this.y = y;
		this.distance = distance;
	}
	
	@Override
	public QuadTreeQueryResult.Iterator iterator() {
		return new DistanceQuadTreeQueryResult.Iterator();
	}
	
	protected class Iterator extends QuadTreeQueryResult.Iterator {
		protected Iterator() {
			super();
		}

		@Override
		public boolean hasNext() {
			boolean n = super.hasNext();
			// An item exactly at the radius is kept because only a strictly greater distance is
			// skipped. For example, with a radius of 10, an item at 10 stays and an item at 10.5
			// is skipped by moving currentNodeItemPos on and asking the base iterator again.
			while (n) { //skip items farther than the given distance
				if (!(DistanceQuadTreeQueryResult.this.items[currentNode].items.get(currentNodeItemPos)
						.dst(DistanceQuadTreeQueryResult.this.x, DistanceQuadTreeQueryResult.this.y) > DistanceQuadTreeQueryResult.this.distance)) break; 
				currentNodeItemPos++;
				n = super.hasNext();
			}
			return n;
		}
	}
}
