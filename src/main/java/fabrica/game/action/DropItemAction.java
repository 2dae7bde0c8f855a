package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.action.Transfer;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.LocalEntity;

/**
 * Drops the item in the backpack.
 */
public class DropItemAction extends ItemAction {

	Transfer transfer = new Transfer();	

	@Override
	protected Drawable getIcon(LocalEntity entity, ItemState itemState) {
		// Empty stacks offer no drop icon.
		return itemState.amount > 0 ? Assets.hud.iconActionDrop : null;
	}

	/**
	 * Drops the item at the actor's position. Uses amount. Maximum limit is 100.
	 */
	@Override
	protected void doExecute(UIControl sender, LocalEntity actor, ItemState itemState, int amount) {
		// At most 100 per send, which keeps the byte cast below in range; e.g. 250 becomes 100.
		int max = amount > 100 ? 100 : amount;
		transfer.action = Transfer.Drop;
		transfer.amount = (byte) max;
		transfer.itemId = itemState.firstEntityId;
		transfer.fromId = itemState.ownerId;
		transfer.toId = 0L;
		// The ground lies in the x/z plane, so the position's z goes into toY.
		transfer.toX = actor.spatial.position.x;
		transfer.toY = actor.spatial.position.z;

		C.session.send((byte) 14, transfer);
	}

	/**
	 * Allows the amount to drop to be accumulated.
	 */
	@Override
	public boolean canAccumulate() {
		return true;
	}
}
