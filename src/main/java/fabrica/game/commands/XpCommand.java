/*
 * Reads or sets a player's experience by username through SessionWrapper. With exactly three
 * params the value is written, the player's class is reset, the entity life state is marked
 * modified and the wrapper is flushed; with any other count the current xp is only reported.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class XpCommand extends Command {

  public XpCommand() {
    super("xp", SocialEnums.UserRole.Admin);
  }

  @Override
  public void execute(
      final Session session,
      final String... params) throws Exception {

    final String username = getString(params, 1);
    if ( params.length == 3 ) {
      int xp = getInt(params, 2);
      final fabrica.game.utils.SessionWrapper sessionWrapper =
          fabrica.game.utils.SessionWrapper.findByUsername(username);
      sessionWrapper.getSession().player.state.xp = xp;
      sessionWrapper.getSession().getState().playerClass.reset();
      sessionWrapper.getEntityState().setLifeStateModified();
      sessionWrapper.flush();
      reply(session, username + " xp changed to " + xp);
    } else {
      final fabrica.game.utils.SessionWrapper sessionWrapper =
          fabrica.game.utils.SessionWrapper.findByUsername(username);
      // The write branch stores xp in session.player.state, while this branch reads it from the
      // wrapper's entity state.
      reply(session, username + " xp is " + sessionWrapper.getEntityState().xp);
    }
  }

  @Override
  public String getParamsHelp() {
    return "username [points]";
  }

  @Override
  public String getUsageHelp() {
    return "Get or set user's xp";
  }
}
