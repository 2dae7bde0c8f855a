package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Equip;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class HoldAction extends GroundAction {
    private final UIImage icon = button.add(new UIImage());

    @Override
    protected boolean execute(final LocalEntity actor, LocalEntity target) {
        // do not allow spammers.
        if (!FloodManager.allowed(2)) {
            // A flood-rejected hold is not tracked, but still becomes lastExecutedAction.
            return false;
        }

        // equip to actor (toId).
        Equip equip = new Equip();
        equip.parentId = 0L;
        equip.itemId = target.id;
        equip.toId = actor.id;
        equip.carry = true;

        C.session.send((byte) 38, equip);
        return true;
    }

    /**
     * Requires a non-zombie player, the Throw flag and an equip type other than Hand. Equip type
     * Backpack also requires a backpack.
     */
    @Override
    protected boolean canExecute(final LocalEntity actor, LocalEntity target, boolean mainActionAvailable) {
        // items of equip type Backpack can only be held if the player has a backpack.
        if (!actor.isPlayerZombie() && (actor.backpack != null || target.dna.equip != EquipType.Backpack) && ActionType.match(target.dna.actions, ActionType.Throw) && target.dna.equip != EquipType.Hand) {
            icon.drawable = Assets.hud.iconActionHold;
            return true;
        }
        return false;
    }
}
