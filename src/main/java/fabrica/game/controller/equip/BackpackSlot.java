package fabrica.game.controller.equip;

import fabrica.api.message.EntityState;
import fabrica.game.LocalEntity;

public class BackpackSlot extends SkinSlot {
	public BackpackSlot(LocalEntity entity, byte gender) {
		super(entity, gender);
	}

	/**
	 * The state names no backpack, so the slot shows nothing until one is equipped.
	 */
	@Override
	protected String findModelNameFromState(EntityState state) {
		return null;
	}
}
