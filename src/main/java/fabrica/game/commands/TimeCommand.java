/*
 * Admin command that changes the current world's clock: "add" shifts it by an integer, "set"
 * replaces it with a positive value, and any other subcommand does nothing. Both branches also set
 * the session's worldTimeStateTimer to 60 before replying.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class TimeCommand extends Command {
  public TimeCommand() {
    super("time", SocialEnums.UserRole.Admin);
  }

  @Override
  public void execute(
      final Session session,
      final String... params) throws Exception {

    final String type = getString(params, 1);
    if ("add".equalsIgnoreCase(type)) {
      int value = getInt(params, 2);
      session.world.worldTime.time += value;
      session.worldTimeStateTimer = 60;
      reply(session, session.world + " time added " + value);
    } else if ("set".equalsIgnoreCase(type)) {
      int value = getInt(params, 2);
      // Zero or negative values are rejected by throwing, and the clock is left unchanged.
      if ( value > 0 ) {
        session.world.worldTime.time = value;
        session.worldTimeStateTimer = 60;
        reply(session, session.world + " time is now " + value);
      } else {
        throw new Exception("Invalid time value " + value);
      }
    }

  }
}
