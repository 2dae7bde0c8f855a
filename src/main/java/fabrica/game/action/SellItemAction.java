/*
 * Item action that sells items to the open trade entity. getIcon offers it only when the item has
 * a positive amount, the trade HUD is visible and the item's dna has a positive sell price.
 * canAccumulate returns true.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.action.Sell;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.LocalEntity;

public class SellItemAction extends ItemAction {
    /**
     * One message object reused by every sale; all four fields are set before each send.
     */
    private final Sell sell = new Sell();

    @Override
    protected Drawable getIcon(final LocalEntity entity, ItemState itemState) {
        Drawable icon = null;

        if (itemState.amount > 0 && C.gameHud.tradeEntityHud.visible) {
            Dna itemDna = DnaMap.get(itemState.dnaId);
            if (itemDna.sellPrice > 0) {
                icon = Assets.hud.iconActionSell;
            }
        }

        return icon;
    }

    @Override
    protected void doExecute(UIControl sender, LocalEntity player, final ItemState itemState, int amount) {
        if (itemState.amount > 0) {
            // limit amount sold at a time to 100 items.
            if (amount > 100) {
                // The cap comes before the byte cast. For example, a request for 250 is sent as
                // 100, which fits in a byte.
                amount = 100;
            }

            sell.amount = (byte) amount;
            sell.itemId = itemState.firstEntityId;
            sell.dnaId = itemState.dnaId;
            sell.buyerId = player.id;

            C.session.send((byte) 37, sell);


            // update the trade container's state now.
            C.gameHud.tradeEntityHud.getContainerHud().addSoldItem(itemState, sell.amount);

            // mark the transfer as modified.
            C.context.setTransferLastModified();

            // The transfer animation needs a source control, so calls without a sender skip it.
            if (sender != null) {
                C.game.showTransferAnimation(DnaMap.get(sell.dnaId), sender, C.gameHud.tradeEntityHud.getContainerHud());
            }
        }
    }

    @Override
    public boolean canAccumulate() {
        return true;
    }
}
