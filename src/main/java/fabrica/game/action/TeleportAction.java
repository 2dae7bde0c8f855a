/*
 * Opens the teleport HUD for a target whose dna teleport value is positive, and is offered to
 * non-zombie players. execute always returns true, so each use is tracked.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class TeleportAction extends GroundAction {

    public TeleportAction() {
        button.add(new UIImage(Assets.hud.iconActionTeleport));
    }

    @Override
    protected boolean execute(final LocalEntity player, LocalEntity target) {
        C.gameHud.onShowTeleport(target);
        return true;
    }

    @Override
    protected boolean canExecute(final LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        return !player.isPlayerZombie() && target.dna.teleport > 0;
    }
}
