/*
 * Decides whether ground at a point can take a dna's footprint. prepare resets the flag to
 * available, visit is called for each nearby entity, and isAvailable reports the result
 * afterwards. An entity other than the spawner blocks when its bounds overlap the footprint and
 * either its density is 100 or more, or it has a surface that does not match the dna's mobility.
 */
package fabrica.game.world;

import fabrica.api.dna.Dna;
import fabrica.api.type.Surface;

public class QueryAvailableGroundVisitor implements WorldVisitor {
	private boolean available;
	private Dna dna;
	private long spawnerId;

	public QueryAvailableGroundVisitor() {
	}

	public void prepare(Dna dna, long spawnerId) {
		this.dna = dna;
		this.spawnerId = spawnerId;
		available = true;
	}

	@Override
	public boolean visit(float x, float y, float range, Entity entity) {
		boolean result = true;
		// The spawner itself never blocks its own spawn point.
		if (spawnerId != entity.state.id) {
			if (entity.dna.density >= 100) {
				if (entity.inBounds(x, y, dna.boundsX, dna.boundsZ)) {
					available = false;
					result = false;
				}
			} else if (entity.dna.surface > 0 && dna.mobility > 0 && !Surface.match(entity.dna.surface, dna.mobility) && entity.inBounds(x, y, dna.boundsX, dna.boundsZ)) {
				available = false;
				result = false;
			}
		}
		return result;
	}

	public boolean isAvailable() {
		return available;
	}
}
