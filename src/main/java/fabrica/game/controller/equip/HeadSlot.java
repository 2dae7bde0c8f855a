/*
 * Picks the hair mesh that a head slot shows from the hair model id carried in the entity's state.
 */
package fabrica.game.controller.equip;

import fabrica.api.message.EntityState;
import fabrica.api.model.HairModel;
import fabrica.game.LocalEntity;

public class HeadSlot extends SkinSlot {
	public HeadSlot(LocalEntity entity, byte gender) {
		super(entity, gender);
	}

	@Override
	protected String findModelNameFromState(EntityState state) {
		// The id is looked up in HairModel, and that model's mesh name is returned.
		return HairModel.getFromId(state.hairModel).mesh;
	}
}
