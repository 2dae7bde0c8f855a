/*
 * Moves items into the container of the currently selected entity. The icon check and doExecute
 * both read the selection at the moment they run. The amount is capped at 100 and sent in a reused
 * Transfer message. An animation then plays toward the open entity view's transfer target.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.action.Transfer;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ContainerType;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.LocalEntity;

public class TransferToStashItemAction extends ItemAction {

	Transfer transfer = new Transfer();

	/**
	 * Offered only while an open entity view shows a selected entity whose container is Public or
	 * Private.
	 */
	@Override
	protected Drawable getIcon(LocalEntity entity, ItemState itemState) {

		if (itemState.amount > 0 &&
				C.context.getSelected() != null &&
				C.gameHud.openEntityHud.visible) {
			Dna selectedDna = C.context.getSelected().dna;
			if (selectedDna.container == ContainerType.Public ||
					selectedDna.container == ContainerType.Private
			) {
				return Assets.hud.iconActionSendToContainer;
			}
		}

		return null;
	}

	@Override
	protected void doExecute(UIControl sender, LocalEntity actor, ItemState itemState, int amount) {
		// With nothing selected there is no destination, so nothing is sent.
		if (C.context.getSelected() == null) {
			return;
		}
		
		if(itemState.amount <= 0) {
			return;
		}
		
		// at most 100 per transfer
		amount = (amount > 100) ? 100 : amount;
		
		transfer.action = Transfer.SendToStash;
		transfer.amount = (byte)amount;
		transfer.itemId = itemState.firstEntityId;
		// The source is the item's owner rather than the actor parameter, and the selected entity
		// is both the receiver and the receiving item.
		transfer.fromId = itemState.ownerId;
		transfer.toId = C.context.getSelected().id;
		transfer.toItemId = C.context.getSelected().id;
		C.session.send((byte) 14, transfer);
		C.context.setTransferLastModified();
		
		UIControl tartgetCtrl = C.gameHud.openEntityHud.getTransferTargetUI();
		C.game.showTransferAnimation(DnaMap.get(itemState.dnaId), sender, tartgetCtrl);
	}

	@Override
	public boolean canAccumulate() {
		return true;
	}
}
