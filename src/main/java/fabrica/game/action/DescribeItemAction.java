/*
 * Moderator-only ground action: on use, it sends the chat command "/dt" followed by the target's
 * id, addressed to "admin", as the local player.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.message.Chat;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class DescribeItemAction extends GroundAction {

	public DescribeItemAction() {
		UIImage img = button.add(new UIImage(Assets.hud.iconQuests));
		img.x.center();
		img.y.center();
		img.setSize(50, 50);
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		C.session.send((byte) 11, new Chat(C.context.player.id, C.context.player.name, "admin", "/dt " + target.id));
		return true;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		// No target check applies; the action is offered on every target whenever the player is a
		// moderator.
		return player.isModerator();
	}
}
