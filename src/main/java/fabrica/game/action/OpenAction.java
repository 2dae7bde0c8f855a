/*
 * Opens or toggles the entity HUD for a target and, if the target has a container, also sends an
 * OpenContainer act. Moderators may always open a target. Other non-zombie players need the View
 * flag, a non-player target and canAccess.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.type.ActionType;
import fabrica.api.type.EntityType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class OpenAction extends GroundAction {
    /**
     * Reused by each execute; its fields are set again before every send.
     */
    private final Act act = new Act();

    public OpenAction() {
        button.add(new UIImage(Assets.hud.iconActionOpen));
    }

    @Override
    protected boolean execute(final LocalEntity actor, LocalEntity target) {
        // If the HUD already shows this target, it is toggled instead of opened again.
        if (C.gameHud.openEntityHud.getEntity() == target) {
            C.gameHud.onToggleOpenEntity();
        } else {
            C.gameHud.onOpenEntity(target);
        }

        // Only a non-zero container field on the dna triggers the message; other targets just open
        // the HUD.
        if (target.dna.container != 0) {
            act.targetId = target.id;
            act.parentId = 0L;
            act.action = Act.OpenContainer;
            C.session.send((byte) 15, act);
        }
        return true;
    }

    @Override
    protected boolean canExecute(final LocalEntity actor, LocalEntity target, boolean mainActionAvailable) {
        boolean allow = false;

        if (!actor.isPlayerZombie()) {
            if (actor.isModerator()) {
                allow = true;
            } else {
                allow = ((target.dna.actions & ActionType.View) == ActionType.View && !EntityType.isPlayer(target.state.entityType));
                if (allow) {
                    // security check. Does the target allow the player?
                    allow = actor.canAccess(target);
                }
            }
        }

        return allow;
    }

    @Override
    protected float getActionRange(final LocalEntity actor, LocalEntity target) {
        // Reach is 90% of the default. For example, actionRange 2 and bounds 4 by 2 give (2 + 4/2)
        // * 0.9 = 3.6.
        return super.getActionRange(actor, target) * 0.9f;
    }
}
