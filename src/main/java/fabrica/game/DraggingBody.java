/*
 * Models an object being dragged for placement. start sets its size, mesh and layer from a Dna.
 * Each update moves it, records the entities it overlaps as colliders, and sets its height from
 * whatever lies beneath. stop clears the colliders and the content.
 */
package fabrica.game;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.type.Surface;
import fabrica.api.world.TerrainDna;
import fabrica.assets.Assets;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.game.controller.ControllerClass;

import java.util.HashSet;

public class DraggingBody extends Renderable {

	public Dna dna;
	public Object content;
	
	public final HashSet<LocalEntity> colliders;
	
	public DraggingBody() {
		layer = Layer.HighStatic;
		
		colliders = new HashSet<LocalEntity>();
	}
	
	public void start (Dna dna, float x, float y, float angle, Object content) {
		this.dna = dna;
		this.content = content;
		spatial.bounds.x = dna.boundsX;
		spatial.bounds.y = dna.boundsY;
		spatial.bounds.z = dna.boundsZ;
		// The 2D y coordinate maps to world z, and height stays 0 until update.
		spatial.position.set(x, 0, y);
		spatial.scale.set(dna.scale, dna.scale, dna.scale);
		spatial.rotation.setFromAxis(0, 1, 0, angle);
		mesh = (Mesh) Assets.components.findOrReturnNull(dna.attachModel);
		if (mesh == null)
			mesh = (Mesh) Assets.components.get(dna.model, "Entities/DefaultModel");
		ControllerClass<?> controllerClass = (ControllerClass<?>) Assets.components.get("Controllers/" + dna.controller, "Controllers/DefaultController"); 
		layer = controllerClass.getLayer();
		colliders.clear();
	}
	
	public void stop() {
		colliders.clear();
		content = null;
	}

	public void update(float targetX, float targetY) {
		spatial.position.x = targetX;
		spatial.position.z = targetY;
		spatial.updateModelMatrix();
		colliders.clear();
		LocalEntity groundEntity = null;
		for (int i=0; i<C.context.entityList.size; i++) {
			final LocalEntity entity = C.context.entityList.items[i];
			if (entity != null && entity.spatial.intersects(spatial)) {
				// Floor, mark and roof bodies follow surface rules: marks hit entities with
				// density of 100 or more, and the others hit surfaced entities whose surface does
				// not match this body's mobility. Any other body collides only with entities of
				// density 100 or more.
				if (dna.surface == Surface.Floor || dna.surface == Surface.Mark || dna.surface == Surface.Roof) {
					if (dna.surface == Surface.Mark && entity.dna.density >= 100)
						colliders.add(entity);
					else if (entity.dna.surface > 0 && dna.mobility > 0 && !Surface.match(entity.dna.surface, dna.mobility))
						colliders.add(entity);
				} else if (entity.dna.density >= 100)
					colliders.add(entity);
				// The last overlapping entity that has a surface and zero speed becomes the
				// ground.
				if (entity.dna.speed == 0 && entity.dna.surface > 0)
					groundEntity = entity;
			}
		}
		
		float terrainHeight = 0; 
		
		if (groundEntity != null) {
			// On ground, the body sits at half that entity's height. Otherwise terrain height
			// applies only when the Dna asks for it, and the height is 0 if not.
			terrainHeight = groundEntity.dna.boundsY / 2;
		} else {
			TerrainDna node = C.context.terrain.getNodeAt(spatial.position.x, spatial.position.z);
			if (node != null && dna.useTerrainHeight)
				terrainHeight = node.height;
		}
		
		spatial.position.y = terrainHeight;
	}
}
