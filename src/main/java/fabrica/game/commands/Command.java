/*
 * Base class for chat commands, holding each command's name and the minimum role it needs.
 * Commander calls runCommand, which records an admin-command event for Admin and Moderator
 * commands and then runs the subclass's execute. The argument helpers index the raw token array,
 * so index 0 is the command token itself. A missing or unparsable argument throws, and Commander
 * reports that together with getParamsHelp.
 */
package fabrica.game.commands;

import fabrica.api.message.Chat;
import fabrica.api.type.ChatChannel;
import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

public abstract class Command {
	public final String name;
	/**
	 * Lower role ids mean more privilege; Commander and reply both compare ids rather than enum
	 * identity.
	 */
	public final SocialEnums.UserRole role;
	
	public Command(String name, SocialEnums.UserRole role) {
		this.name = name;
		this.role = role;
	}

	public void runCommand(Session session, String... args) throws Exception {
		if (role == SocialEnums.UserRole.Admin || role == SocialEnums.UserRole.Moderator) {
			StringBuilder builder = new StringBuilder();
			// The joined text includes the command token and ends with a trailing space.
			for (String arg: args) {
				builder.append(arg).append(" ");
			}
			S.eventTracker.postAdminCommand(session.world.name, builder.toString(), session.user.username + "|" + session.user.userKey);
		}
		
		execute(session, args);
	}

	public abstract void execute(Session session, String... args) throws Exception;
	

	public String getParamsHelp() {
		return name;
	}
	
	public String getUsageHelp() {
		return "";
	}
	
	protected String getString(String[] args, int index) {
		return args[index];
	}

	protected byte getByte(String[] args, int index) {
		return Byte.parseByte(args[index]);
	}
	
	protected int getInt(String[] args, int index) {
		return Integer.parseInt(args[index]);
	}
	
	protected float getFloat(String[] args, int index) {
		return Float.parseFloat(args[index]);
	}

	/**
	 * Joins the tokens from index onward and trims the result, so ["/msg","hi","there"] with index
	 * 1 gives "hi there", and an index past the end gives "".
	 */
	protected String getText(String[] args, int index) {
		StringBuilder msg = new StringBuilder();
		for (int i = index ; i < args.length; i++) {
			msg.append(args[i]).append(" ");
		}
		return msg.toString().trim();
	}	
	
	protected void reply(Session session, String msg) {
		Chat message = new Chat();
		message.id = session.player.id;
		message.message = msg;
		message.sender = "Command";
		message.channel = ChatChannel.SYSTEM;
		message.type = Chat.TEXT;
		// Message code 11 is also used by Commander's error reply for system chat.
		session.send((byte) 11, message);
		
		// Commands whose role id is below Player's always go to Log.report; the others are logged
		// only when verbose logging is on.
		if (role.getId() < SocialEnums.UserRole.Player.getId()) {
			// report anything for this command
			Log.report(session.user.username + " [" + getClass().getSimpleName() + "] " + msg);

		} else if (Log.verbose) { 
			Log.v(session.user.username + " [" + getClass().getSimpleName() + "] " + msg);
		}
	}
	
	@Override
	public String toString() {
		// The trim removes the trailing space left when getUsageHelp returns "", giving for
		// example "/dt dt Prinst the terrain ...".
		return ("/" + name + " " + getParamsHelp() + " " + getUsageHelp()).trim();
	}
}
