/*
 * A typed libGDX Array of entities that can be evolved together in index order.
 */
package fabrica.game.world;

import com.badlogic.gdx.utils.Array;

public class EvolveGroup extends Array<Entity> {
	public EvolveGroup() {
		super(Entity.class);
	}
	
	/**
	 * Passing true makes removeValue match by identity, not by equals.
	 */
	public void remove(Entity entity) {
		removeValue(entity, true);
	}

	public void evolve() {
		for (int i = 0; i < size; i++) {
			Entity entity = items[i];
			entity.evolve();
		}
	}
	
}
