package fabrica.game.action;

import fabrica.C;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;

public class InfoAction extends GroundAction {

    public InfoAction() {
        button.add(new UIImage(Assets.hud.iconActionInfo));
    }

    @Override
    protected boolean execute(final LocalEntity actor, LocalEntity target) {
        C.gameHud.onViewEntity(target);
        return true;
    }

    @Override
    protected float getActionRange(final LocalEntity actor, LocalEntity target) {
        // Targets with the Label flag use the default reach range; all others use the player's
        // view range.
        return ActionType.match(target.dna.actions, ActionType.Label) ? super.getActionRange(actor, target) : actor.dna.viewRange;
    }

    @Override
    protected boolean canExecute(final LocalEntity actor, LocalEntity target, boolean mainActionAvailable) {
        boolean allowed = false;

        // Allowed for modifiable targets with Label and without View, or for any target whose
        // dna has a "dna.<name>.Description" translation.
        if (!actor.isPlayerZombie()) {
            if (actor.canModify(target) && ActionType.match(target.dna.actions, ActionType.Label) && !ActionType.match(target.dna.actions, ActionType.View)) {
                allowed = true;
            } else if (Translate.contains("dna." + target.dna.name + ".Description")) {
                allowed = true;
            }
        }

        return allowed;
    }
}
