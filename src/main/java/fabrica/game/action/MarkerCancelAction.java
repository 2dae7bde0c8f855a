/*
 * Removes a marker target by sending a Remove act with the target's id. It is offered under the
 * same test as the accept action: a non-zombie player and a marker state.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class MarkerCancelAction extends GroundAction {
    public MarkerCancelAction() {
        UIImage icon = button.add(new UIImage(Assets.hud.iconActionCancel));
        icon.x.center();
        icon.y.center();
        icon.setSize(50, 50);
    }

    @Override
    protected boolean execute(final LocalEntity player, LocalEntity target) {
        // Sent at once, with no confirmation step, unlike RemoveAction.
        C.session.send((byte) 15, new Act(target.id.longValue(), 0L, Act.Remove));
        return true;
    }

    @Override
    protected boolean canExecute(final LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        return !player.isPlayerZombie() && target.state.isMarker();
    }
}
