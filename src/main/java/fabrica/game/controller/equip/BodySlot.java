/*
 * Picks the body mesh that a skin slot shows from the body model id carried in the entity's state.
 */
package fabrica.game.controller.equip;

import fabrica.api.message.EntityState;
import fabrica.api.model.BodyModel;
import fabrica.game.LocalEntity;

public class BodySlot extends SkinSlot {
	public BodySlot(LocalEntity entity, byte gender) {
		super(entity, gender);
	}

	@Override
	protected String findModelNameFromState(EntityState state) {
		// The id is looked up in BodyModel, and that model's mesh name is returned.
		return BodyModel.getFromId(state.bodyModel).mesh;
	}
}
