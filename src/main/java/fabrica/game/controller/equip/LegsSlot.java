/*
 * Picks the legs mesh that a skin slot shows from the legs model id carried in the entity's state.
 */
package fabrica.game.controller.equip;

import fabrica.api.message.EntityState;
import fabrica.api.model.LegsModel;
import fabrica.game.LocalEntity;

public class LegsSlot extends SkinSlot {
	public LegsSlot(LocalEntity entity, byte gender) {
		super(entity, gender);
	}

	@Override
	protected String findModelNameFromState(EntityState state) {
		// The id is looked up in LegsModel, and that model's mesh name is returned.
		return LegsModel.getFromId(state.legsModel).mesh;
	}
}
