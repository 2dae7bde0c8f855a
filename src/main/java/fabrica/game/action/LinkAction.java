/*
 * Links or unlinks a target that the player can modify and whose dna has the Link flag. canExecute
 * chooses the link or unlink icon by whether the context has a linked dna, and execute sends a
 * Link act built on that same test.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class LinkAction extends GroundAction {

    private final UIImage icon = button.add(new UIImage());

    @Override
    protected boolean execute(final LocalEntity actor, LocalEntity target) {
        // do not allow spammers.
        if (!FloodManager.allowed(2)) {
            // Returning false here skips the analytics event in startAction, but
            // lastExecutedAction is still set.
            return false;
        }

        // With nothing linked, the act names the target's id; otherwise it carries a zero target
        // id.
        if (C.context.getLinkedDna() == null) {
            C.session.send((byte) 15, new Act(target.id.longValue(), 0L, Act.Link));
        } else {
            C.session.send((byte) 15, new Act(0L, 0L, Act.Link));
        }
        return true;
    }

    @Override
    protected boolean canExecute(final LocalEntity actor, LocalEntity target, boolean mainActionAvailable) {
        // only allow linking if the player can modify this entity.
        if (!actor.isPlayerZombie() && actor.canModify(target) && ActionType.match(target.dna.actions, ActionType.Link)) {
            if (C.context.getLinkedDna() == null) {
                icon.drawable = Assets.hud.iconActionLink;
            } else {
                icon.drawable = Assets.hud.iconActionUnlink;
            }
            return true;
        }
        return false;
    }
}
