package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Transfer;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class PackAction extends GroundAction {
    Transfer transfer = new Transfer();

    public PackAction() {
        button.add(new UIImage(Assets.hud.iconActionSendToBackpack));
    }

    @Override
    protected boolean execute(final LocalEntity actor, LocalEntity target) {
        // Flood limit and backpack are checked again here, since execute runs after reaching the
        // target.
        if (FloodManager.allowed(2, 100) && actor.backpack != null) {
            // notify context immediately for ui update.
            C.context.onPackFromGround(target);

            // create packet.
            transfer.action = Transfer.Pack;

            // set items involved (target and destination).
            transfer.itemId = target.id;
            // The target is both the moved item and its source. The reused transfer gets every
            // field set on each call.
            transfer.fromId = target.id;
            transfer.toId = actor.id;
            transfer.toItemId = actor.backpack.firstEntityId;

            C.session.send((byte) 14, transfer);
            return true;
        }
        return false;
    }

    @Override
    protected boolean canExecute(final LocalEntity actor, LocalEntity target, boolean mainActionAvailable) {
        // allow pack if the player has a backpack and the target can be packed.
        return !actor.isPlayerZombie() && actor.backpack != null && ActionType.match(target.dna.actions, ActionType.Pack);
    }
}
