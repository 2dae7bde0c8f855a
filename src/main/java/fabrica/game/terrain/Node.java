/*
 * A grid cell holding its coordinates, its terrain DNA and an optional occupying entity;
 * getDensity adds the entity's density to the terrain's and caps the sum at 100.
 */
package fabrica.game.terrain;

import fabrica.api.world.TerrainDna;
import fabrica.game.world.Entity;

public class Node {

	public Entity entity;
	public final short x, y;
	public final TerrainDna terrainDna;

	public Node(final short x, final short y, final TerrainDna dna) {
		this.x = x;
		this.y = y;
		this.terrainDna = dna;
	}

	public byte getDensity() {
		int density = terrainDna.density + (entity != null ? entity.dna.density : 0);
		if (density > 100) {
			density = 100;
		}
		return (byte) density;
	}

	public short getSurface() {
		return terrainDna.surface;
	}
}
