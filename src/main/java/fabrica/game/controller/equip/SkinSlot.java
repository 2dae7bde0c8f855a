/*
 * Renders a wearable mesh deformed by the entity's own skin, sharing the entity's position and
 * matrices instead of computing its own. Subclasses name the default model from the entity state,
 * and findMeshFromName prefers a "Fem" variant when gender is 2. equip swaps in the item's wear
 * model or falls back to the default. update draws with the entity's current skin, adds the item's
 * light, and fires the item controller's particle emitter at its rate.
 */
package fabrica.game.controller.equip;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.Light;
import fabrica.api.message.EntityState;
import fabrica.assets.Assets;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.game.LocalEntity;
import fabrica.game.controller.ControllerClass;
import fabrica.utils.Log;

public abstract class SkinSlot extends Renderable {
	private final LocalEntity entity;
	private Dna equippedDna;
	private final Mesh defaultModel;
	private float emitTimer;

	protected byte gender;

	private ControllerClass controllerClass;

	public SkinSlot(LocalEntity entity, byte gender) {
		this.entity = entity;
		this.gender = gender;
		// findModelNameFromState is called from this constructor, before any subclass field
		// initializers have run.
		defaultModel = findMeshFromName(findModelNameFromState(entity.state));
		layer = entity.layer;

		// These references are shared with the entity, so its movement is seen without copying.
		spatial.position = entity.spatial.position;
		spatial.modelMatrix = entity.spatial.modelMatrix;
		spatial.normalMatrix = entity.spatial.normalMatrix;
	}

	private Mesh findMeshFromName(String meshName) {
		Mesh mesh = null;
		if(meshName != null) {
			if(gender == 2) {
				mesh = (Mesh) Assets.components.findOrReturnNull(meshName + "Fem"); // find female version first
				if(mesh == null)
					mesh = (Mesh) Assets.components.findOrReturnNull(meshName); // will find regular version
			} else {
				mesh = (Mesh) Assets.components.findOrReturnNull(meshName);
			}
		}
		return mesh;
	}

	public void equipDefault() {
		mesh = defaultModel;
		equippedDna = null;
		controllerClass = null;
	}

	public void equip(Dna dna) {
		mesh = findMeshFromName(dna.wearModel);
		if(mesh != null) {
			equippedDna = dna;
			controllerClass = (ControllerClass) Assets.components.findOrReturnNull("Controllers/" + dna.controller);
		} else {
			Log.e(entity + " " + dna + " wearModel " + dna.wearModel + " not found");
			// A missing wear model leaves the slot showing its default, as equipDefault would.
			mesh = defaultModel; // restore the default
			equippedDna = null;
			controllerClass = null;
		}
	}

	public void update(float dt) {
		// mesh may be null when there is no default model for this slot
		if(mesh != null) {
			// Read on every update because the entity's skin can be created later, as
			// QuadrupedController does lazily in animate.
			skin = entity.skin;

			proximityFactor = entity.proximityFactor;

			if(C.game.renderer.draw(this)) {
				if(equippedDna != null) {
					Light light = equippedDna.light;
					if(light != null) {
						C.context.environment.lights.add(
							entity.spatial.position.x, entity.spatial.position.z,
							light.range * entity.proximityFactor,
							light.r, light.g, light.b);
					}

					// emit particles from the wearable's controller emitter at its rate
					if(controllerClass != null && controllerClass.emitter != null) {
						emitTimer += dt;
						if(emitTimer >= controllerClass.emitter.rate) {
							// Resetting to zero drops leftover time; with rate 0.5 and dt 0.3,
							// emission happens every second update, at 0.6.
							emitTimer = 0;

							controllerClass.emitter.execute(entity.spatial);
						}
					}
				}
			}
		}
	}

	protected abstract String findModelNameFromState(EntityState state);
}
