/*
 * Registers every chat command under its slash-prefixed name and dispatches typed lines to them.
 * execute splits the line on single spaces, looks up the first token, checks the sender's role id
 * against the command's role id and then calls runCommand. Every failure, including Throwable from
 * a command, ends up as a system chat message to the sender. HelpCommand receives this instance so
 * that it can list the registry.
 */
package fabrica.game.commands;

import fabrica.api.message.Chat;
import fabrica.api.type.ChatChannel;
import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

import java.util.Collection;
import java.util.HashMap;

public class Commander {
	/**
	 * The map is keyed as "/name"; adding a second command with the same name replaces the first.
	 */
	private final HashMap<String,Command> commands = new HashMap<String, Command>();
	
	public Commander() {
		add(new MkCommand());
		add(new DebugTerrainCommand());
		add(new MorphCommand());
		add(new GenCommand());
		add(new RmCommand());
		add(new ClanCommand());
		add(new ClanRoleCommand());
		add(new RegenCommand());
		add(new ReduceCommand());
		add(new StopServerCommand());
		add(new ConfigCommand());
		add(new MoveCommand());
		add(new TravelCommand());
		add(new BanCommand());
		add(new GodCommand());
		add(new LimitCommand());
		add(new GameCreditCommand());
		add(new PremiumCreditCommand());
		add(new XpCommand());
		add(new TimeCommand());
		add(new MuteCommand());
		add(new WaveCommand());
		add(new FastForwardCommand());
		add(new MsgCommand());
		add(new MsgAllCommand());
		add(new NickCommand());
		add(new ExpireCommand());
		add(new HealthCommand());
		add(new EnergyCommand());
		add(new HelpCommand(this));
		add(new SpectateCommand());
		add(new RespawnCommand());
		add(new VoteLeaderCommand());
		
		add(new QuestCommand());
		add(new DescribeEntityCommand());
		add(new GiveCommand());
		add(new RedeployCommand());
	}

	public void add(Command command) {
		// The slash is added here, so Command.name is stored without it, and getCommand must be
		// given the slashed form.
		commands.put("/" + command.name, command);
	}
	
	public boolean execute(Session session, String line) {
		Command command = null;
		try {
			// Splitting "" still yields one empty token, so the length check always passes, and
			// the empty key then fails the lookup as an unknown command.
			String[] args = line.split(" ");
			if (args.length > 0) {
				
				command = commands.get(args[0]);
				if (command == null) {
					throw new Exception(session.user + " - Command not found: " + line + " (/help for list)");
				}
				
				Log.i("[COMMANDS] " + session + " session role: " + session.user.role + " command role " + command.role.getId() + " debug: " + S.debug + " " +
						(session.user.role.getId() > command.role.getId()));
				
				// A larger role id means fewer rights; S.debug skips this check entirely.
				if (!S.debug && session.user.role.getId() > command.role.getId()) {
					throw new Exception(session.user + " - Permission denied: " + line);
				}
				
				command.runCommand(session, args);
			}
		} catch (Throwable e) {
			Chat message = new Chat();
			message.id = session.player.id;
			// When the command was found, the reply pairs its parameter help with the exception
			// text, so a missing argument shows the expected syntax.
			if (command != null) {
				message.message = command.getParamsHelp() + " (" + e.getMessage() + ")";	
			} else {
				message.message = e.getMessage();
			}
			
			message.sender = session.user.username;
			message.channel = ChatChannel.SYSTEM;
			message.type = Chat.TEXT;
			session.send((byte) 11, message);
			
			// Errors from plain players are logged only when verbose logging is on; every other
			// role's error is reported with its stack.
			if (session.user.role == SocialEnums.UserRole.Player) {
				if (Log.verbose) {
					Log.v("Command error: " + session.user + " - " + line);
				}
			} else {
				Log.report("Command error: " + session.user + " - " + line, e);	
			}
		}
		// The method returns true whether the command succeeded or failed.
		return true;
	}
	
	public Command getCommand(String commandName) {
		return commands.get(commandName);
	}

	public Collection<Command> listAll() {
		// Returns the HashMap's values view, whose order is unspecified.
		return commands.values();
	}
}
