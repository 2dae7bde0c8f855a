package fabrica.game.action;

import fabrica.C;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class MorphAction extends GroundAction {

    public MorphAction() {
        button.add(new UIImage(Assets.hud.iconActionMorph));
    }

    @Override
    protected boolean execute(final LocalEntity player, LocalEntity target) {
        // show morph controls.
        C.gameHud.onShowMorph(target);
        return true;
    }

    /**
     * Requires a non-zombie owner, the Morph flag on the target and canAccess. If any earlier
     * test fails, the result is false.
     */
    @Override
    protected boolean canExecute(final LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        // only allow the owner.
        return !player.isPlayerZombie() && player.state.hasOwnership(target.state) &&
                ActionType.match(target.dna.actions, ActionType.Morph) ? player.canAccess(target) : false;
    }
}
