/*
 * Broadcasts the text from the second argument onward through the caller's world as a system chat
 * message signed "moderation", using the same message code 11 that the other commands use for
 * chat.
 */
package fabrica.game.commands;

import fabrica.api.message.Chat;
import fabrica.api.type.ChatChannel;
import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class MsgAllCommand extends Command {
	public MsgAllCommand() {
		super ("all", SocialEnums.UserRole.Moderator);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		String msg = getText(args, 1);
		session.world.broadcast((byte) 11, new Chat(0L, ChatChannel.SYSTEM, "moderation", msg) );
	}

	@Override
	public String getParamsHelp() {
		return "message";
	}

	@Override
	public String getUsageHelp() {
		return "Send a global 'message'";
	}
}
