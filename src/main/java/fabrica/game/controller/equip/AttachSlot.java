/*
 * Renders an equipped item mesh attached to one bone of an entity's skeleton. equip picks the
 * item's attach model, falls back to its regular model, and sets the render layer. update takes
 * the entity's current pose and places the mesh at the entity matrix times the bone's joint matrix
 * times a z-axis rotation offset. It then submits the mesh to the renderer and adds the item's
 * light when drawn. A null mesh means nothing is equipped.
 */
package fabrica.game.controller.equip;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.Light;
import fabrica.assets.Assets;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.g3d.animation.Bone;
import fabrica.g3d.animation.Pose;
import fabrica.game.Layer;
import fabrica.game.LocalEntity;
import fabrica.game.controller.ControllerClass;

public class AttachSlot extends Renderable {
	private final LocalEntity entity;
	private Dna equippedDna;

	protected final Bone bone;
	private final Matrix4 offset;

	public AttachSlot(LocalEntity entity, Bone bone) {
		this.entity = entity;
		this.bone = bone;

		// The default offset is -90 degrees around z; setRotationOffset replaces it rather than
		// adding to it.
		this.offset = new Matrix4();
		this.offset.rotate(new Vector3(0, 0, 1), -90);
	}

	public void setRotationOffset(float degrees) {
		// reset the offset first so repeated calls don't stack the rotations
		this.offset.idt();
		this.offset.rotate(new Vector3(0, 0, 1), degrees);
	}

	public void equipDefault() {
		mesh = null;
		equippedDna = null;
	}

	public void equip(Dna dna) {
		// Cleared first so that, if neither model is found, the slot ends with a null mesh and
		// reports not equipped.
		equippedDna = null;
		mesh = (Mesh) Assets.components.findOrReturnNull(dna.attachModel);
		if(mesh == null) {
			mesh = (Mesh) Assets.components.findOrReturnNull(dna.model); // try the model
			if(mesh != null) {
				equippedDna = dna;
				ControllerClass<?> controllerClass = (ControllerClass) Assets.components.findOrReturnNull("Controllers/" + dna.controller);
				// Without a controller class, the previous layer is kept.
				if (controllerClass != null)
					layer = controllerClass.getLayer();
			}
		} else {
			// attach models always go on layer 3
			layer = Layer.StaticItem;

			equippedDna = dna;
		}
	}

	public void update(float dt, Pose pose) {
		// if you remove the weapon/accessory, mesh will be null
		if(mesh != null) {
			proximityFactor = entity.proximityFactor;

			// copy the position instead of sharing the entity's vector
			spatial.position.set(entity.spatial.position);

			// The scale sits between the entity matrix and the joint matrix, so it also scales the
			// bone's offset from the entity origin, not only the item.
			if(equippedDna.scale != 1) {
				spatial.modelMatrix.set(entity.spatial.modelMatrix)
					.scale(equippedDna.scale, equippedDna.scale, equippedDna.scale)
					.mul(pose.joints[bone.index].getMatrix())
					.mul(offset);
			} else {
				spatial.modelMatrix.set(entity.spatial.modelMatrix)
					.mul(pose.joints[bone.index].getMatrix())
					.mul(offset);
			}

			// The inverse transpose keeps normals perpendicular to surfaces under scaling.
			spatial.normalMatrix.set(spatial.modelMatrix).inv().transpose();

			if(C.game.renderer.draw(this)) {
				if(equippedDna != null) {
					Light light = equippedDna.light;
					if(light != null) {
						// The light sits at the entity's x and z, with its range shrunk by
						// proximityFactor.
						C.context.environment.lights.add(
							entity.spatial.position.x, entity.spatial.position.z,
							light.range * entity.proximityFactor,
							light.r, light.g, light.b);
					}
				}
			}
		}
	}

	public boolean isEquipped() {
		return equippedDna != null;
	}
}
