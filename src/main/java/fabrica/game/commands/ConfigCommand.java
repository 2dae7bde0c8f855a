/*
 * Admin command that reloads or adjusts live server configuration. The first argument picks a
 * setting case-insensitively, and each branch writes directly into S.config. "reload" re-reads
 * S.propertiesFile and hands the properties to S.config.loadFromProperties. The numeric settings
 * reject zero or negative values by throwing before any field changes.
 */
package fabrica.game.commands;

import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

import java.io.FileInputStream;
import java.util.Properties;

public class ConfigCommand extends Command {
	
	public ConfigCommand() {
		super("config", SocialEnums.UserRole.Admin);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		String param = getString(args, 1);
		if ("reload".equalsIgnoreCase(param)) {
			Properties properties = new Properties();
			// The try-with-resources block closes the stream even when load throws, and no config
			// is applied unless loading succeeds.
			try (FileInputStream in = new FileInputStream(S.propertiesFile)) {
				properties.load(in);
			}
			S.config.loadFromProperties(properties);
			reply(session, "Config reloaded");
		} else if ("maxSessions".equalsIgnoreCase(param)) {
			int value = getInt(args, 2);
			if (value <= 0) {
				throw new Exception("Invalid maxSessions value " + value);
			}
			// maxSessions and monitorInterval change without any reply to the sender.
			S.config.maxSessions = value;
		} else if ("worldSpeed".equalsIgnoreCase(param)) {
			float speed = getFloat(args, 2);
			if (speed <= 0) {
				throw new Exception("Invalid speed " + speed);
			}
			
			S.config.worldSpeed = speed;
			
			reply(session, "World speed is now " + S.config.worldSpeed);
		} else if ("evolveSpeedInSeconds".equalsIgnoreCase(param)) {
			float speed = getFloat(args, 2);
			if (speed <= 0) {
				throw new Exception("Invalid speed " + speed);
			}
			
			S.config.evolveSpeedInSeconds = speed;
			
			reply(session, "Evolve speed is now " + S.config.evolveSpeedInSeconds);
		} else if ("monitorInterval".equalsIgnoreCase(param)) {
			float interval = getFloat(args, 2);
			if (interval <= 0) {
				throw new Exception("Invalid interval " + interval);
			}
			S.config.monitorInterval = interval;
		} else if ("monitorChat".equalsIgnoreCase(param)) {
			// Only the exact lowercase "on" enables chat monitoring; any other value turns it off.
			S.config.monitorChat = "on".equals(getString(args, 2));
			reply(session, "monitorChat is now " + S.config.monitorChat);
		}
	}
}
