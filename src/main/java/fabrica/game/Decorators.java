/*
 * Turns each terrain entity of a LocalTerrain into a Renderable with its transform, bounds, mesh,
 * draw layer and collision flag, stored in items at the same index.
 */
package fabrica.game;

import fabrica.api.world.TerrainEntity;
import fabrica.assets.Assets;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.utils.Log;

public class Decorators {
	
	public Renderable[] items;
	
	public Decorators(LocalTerrain terrain) {
		
		// A factor of 1 leaves every copied value unchanged.
		float scale = 1;

		items = new Renderable[terrain.terrainEntities.length];
		
		for (int i=0; i<items.length; i++) {
			TerrainEntity terrainEntity = terrain.terrainEntities[i];
			
			Renderable renderable = new Renderable();
			renderable.spatial.position.x = terrainEntity.x * scale;
			renderable.spatial.position.y = terrainEntity.y * scale;
			renderable.spatial.position.z = terrainEntity.z * scale;
			renderable.spatial.rotation.set(terrainEntity.rx, terrainEntity.ry, terrainEntity.rz, terrainEntity.rw);
			renderable.spatial.scale.x = terrainEntity.sx * scale;
			renderable.spatial.scale.y = terrainEntity.sy * scale;
			renderable.spatial.scale.z = terrainEntity.sz * scale;
			renderable.spatial.bounds.x = terrainEntity.w * scale;
			renderable.spatial.bounds.y = terrainEntity.h * scale;
			renderable.spatial.bounds.z = terrainEntity.d * scale;
			// The model matrix is rebuilt only after position, rotation and scale are all set.
			renderable.spatial.updateModelMatrix();
			renderable.mesh = (Mesh) Assets.components.findOrReturnNull("Terrain/" + terrainEntity.mesh);
			// Terrain meshes are tried first. Failing that, the entity mesh is used on the low
			// static layer, with the shadow mesh as the last fallback.
			if (renderable.mesh == null) {
				renderable.mesh = (Mesh) Assets.components.findOrReturnNull("Entities/" + terrainEntity.mesh);
				renderable.layer = Layer.LowStatic;
				if (renderable.mesh == null) {
					renderable.mesh = (Mesh) Assets.components.get("Entities/Shadow");
					Log.e ("Decorator: " + terrainEntity.mesh + " not found in Terrain meshes, using Entities/Shadow");
				}
			} else if (terrainEntity.layer >= Layer.Count) {
				Log.e ("Warning: " + terrainEntity.mesh + " layer is wrong: " + (int) terrainEntity.layer);
				renderable.layer = Layer.LowDecorator;
			} else if (terrainEntity.layer == 4) {
				renderable.layer = Layer.Water;
			} else {
				renderable.layer = terrainEntity.layer;
			}
			renderable.collide = terrainEntity.collider;
			items[i] = renderable;
		}
	}

}
