/*
 * Rotates a target in 90-degree steps. It sends a Rotate act and also updates the local state so
 * the change shows at once.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class RotateAction extends GroundAction {
    private final UIImage icon = button.add(new UIImage());

    @Override
    protected boolean execute(final LocalEntity player, LocalEntity target) {
        // do not allow spammers.
        if (!FloodManager.allowed(2, 5)) {
            return false;
        }

        C.session.send((byte) 15, new Act(target.id.longValue(), 0L, Act.Rotate));

        // Rotation wraps to 0 at 360 or above. For example, 270 becomes 0, and 300 would also
        // become 0 because 390 is at least 360.
        short rotation = (short) (target.state.rotation + 90);
        if (rotation >= 360) {
            rotation = 0;
        }

        // set state to update immediately.
        target.state.rotation = rotation;
        return true;
    }

    @Override
    protected float getActionRange(final LocalEntity player, LocalEntity target) {
        // The player's view range is used, so the target's size plays no part, unlike the default
        // reach.
        return player.dna.viewRange;
    }

    @Override
    protected boolean canExecute(final LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        boolean result;

        // only allow rotation if the player can modify this entity and owns it (or the channel is private).
        result = !player.isPlayerZombie() && (C.context.channelState.isPrivate() || player.state.hasOwnership(target.state)) && (target.state.isMarker() || ActionType.match(target.dna.actions, ActionType.Rotate)) && player.canModify(target);
        // The icon is set as soon as the first checks pass, even when canAccess then fails.
        if (result) {
            icon.drawable = Assets.hud.iconActionRotate;
            result = player.canAccess(target);
        }
        return result;
    }
}
