/*
 * Item action that offers an Improve act for items whose quality is below 1, shown with the craft
 * icon. doExecute sends the item's first entity id and owner id and ignores the amount.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.LocalEntity;

/**
 * ItemAction.execute tracks the event after doExecute returns.
 */
public class RepairItemAction extends ItemAction {
    @Override
    protected Drawable getIcon(final LocalEntity entity, ItemState itemState) {
        // return a repair icon if its 'quality' is below 100%.
        return itemState.quality < 1f ? Assets.hud.iconActionCraft : null;
    }

    @Override
    protected void doExecute(UIControl sender, LocalEntity player, final ItemState itemState, int amount) {
        C.session.send((byte) 15, new Act(itemState.firstEntityId, itemState.ownerId, Act.Improve));
    }

}
