/*
 * Sends items from an actor's container into the player's backpack. getIcon offers the action only
 * for non-empty items whose dna has Pack. doExecute caps the amount, fills the reused Transfer
 * message, sends it and records the transfer time, then animates the item toward its display
 * target.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.action.Transfer;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.LocalEntity;

public class TransferToBackpackItemAction extends ItemAction {

	Transfer transfer = new Transfer();

	/**
	 * Returns null when the item is empty or its dna does not have the Pack action.
	 */
	@Override
	protected Drawable getIcon(LocalEntity entity, ItemState itemState) {
		if (itemState.amount > 0) {
			Dna itemDna = DnaMap.get(itemState.dnaId);

			if (ActionType.match(itemDna.actions, ActionType.Pack)) {
				return Assets.hud.iconActionSendToBackpack;
			}
		}
		return null;
	}

	@Override
	protected void doExecute(UIControl sender, LocalEntity actor, ItemState itemState, int amount) {
		// Without a player or a backpack there is no destination id, so nothing is sent.
		if(C.context.player == null || 
				C.context.player.backpack == null) {
			return;
		}
		
		if(itemState.amount <= 0) {
			return;
		}
		
		// at most 100 per transfer
		amount = (amount > 100) ? 100 : amount;
		
		transfer.action = Transfer.SendToBackpack;
		transfer.amount = (byte)amount;
		transfer.itemId = itemState.firstEntityId;
		transfer.fromId = actor.id;
		transfer.toId = C.context.player.id;
		// The backpack item's entity id serves as the receiving item.
		transfer.toItemId = C.context.player.backpack.firstEntityId;
		C.session.send((byte) 14, transfer);
		C.context.setTransferLastModified();
		
		UIControl tartgetCtrl;
		// This one dna id animates toward the premium credit display instead of the backpack.
		if(itemState.dnaId == 151) {
			tartgetCtrl = C.gameHud.getPlayerCharHud().getPremiumCreditHud();
		} else {
			tartgetCtrl = C.gameHud.getVisibleBackpackUI();
		}
		
		C.game.showTransferAnimation(DnaMap.get(itemState.dnaId), sender, tartgetCtrl);
	}

	@Override
	public boolean canAccumulate() {
		return true;
	}

}
