/*
 * Opens the talk HUD for a target. execute always returns true, so each use is tracked through
 * startAction.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class TalkAction extends GroundAction {

    public TalkAction() {
        button.add(new UIImage(Assets.hud.iconActionTalk));
    }

    @Override
    protected boolean execute(final LocalEntity player, LocalEntity target) {
        // The target is passed on so the HUD knows which entity to talk to.
        C.gameHud.onShowTalk(target);
        return true;
    }

    @Override
    protected boolean canExecute(final LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        // Requires a non-zombie player and the Talk action flag on the target.
        return !player.isPlayerZombie() && ActionType.match(target.dna.actions, ActionType.Talk);
    }
}
