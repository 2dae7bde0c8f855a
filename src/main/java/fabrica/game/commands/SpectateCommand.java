/*
 * Lets a moderator switch their own session into spectator mode, after checking that the server
 * finds a session with state under their username, and replies with the resulting spectator flag.
 */
package fabrica.game.commands;

import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class SpectateCommand extends Command {
  public SpectateCommand() {
    super("spectate", SocialEnums.UserRole.Moderator);
  }

  @Override
  public void execute(
      final Session session,
      final String... params) throws Exception {

    final Session userSession = S.server.findSessionByUsername(session.user.username);
    if ( userSession == null ) {
      throw new Exception("Can't find user session: " + session.user.username);
    }

    if ( userSession.getState() == null ) {
      throw new Exception("User state is null for: " + session.user.username);
    }

    // Both checks above throw before this call, so a failed lookup leaves the session and the
    // world's player list unchanged.
    session.spectate();
    session.world.resetPlayerList();
    reply(session, userSession.user + " is spectator: " + session.isSpectator());
  }
}
