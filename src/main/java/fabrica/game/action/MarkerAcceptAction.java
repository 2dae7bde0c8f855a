/*
 * Shows the marker options HUD for a target whose state is a marker, and is offered to any
 * non-zombie player. The button holds a 50 by 50 accept icon centered inside it.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class MarkerAcceptAction extends GroundAction {
    public MarkerAcceptAction() {
        UIImage icon = button.add(new UIImage(Assets.hud.iconActionAccept));
        icon.x.center();
        icon.y.center();
        icon.setSize(50, 50);
    }

    @Override
    protected boolean execute(final LocalEntity player, LocalEntity target) {
        C.gameHud.onShowMarkerOptions(target);
        return true;
    }

    @Override
    protected boolean canExecute(final LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        return !player.isPlayerZombie() && target.state.isMarker();
    }
}
