/*
 * Lets moderators remove any entity after a confirmation prompt. execute only shows the dialog and
 * returns true, so the action is tracked even if the prompt is declined. The Remove act is sent
 * only from the callback.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class RemoveAction extends GroundAction {

    public RemoveAction() {
        UIImage icon = button.add(new UIImage(Assets.hud.iconCloseDialogUp));
        icon.x.center();
        icon.y.center();
        icon.setSize(50, 50);
    }

    @Override
    protected boolean execute(final LocalEntity player, final LocalEntity target) {
        C.gameHud.onShowConfirmation("Remove " + target.getDisplayName() + "?", new Runnable() {
            @Override
            public void run() {
                // The final target captured here is the entity named in the prompt text.
                C.session.send((byte) 15, new Act(target.id.longValue(), 0L, Act.Remove));
            }
        });

        return true;
    }

    @Override
    protected boolean canExecute(final LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        // only moderators may remove entities.
        return player.isModerator();
    }
}
