/*
 * Stops the game server, then exits the JVM with status 0 from a background thread about five
 * seconds later, so execute returns at once; an interrupt during the wait only shortens it.
 */
package fabrica.game.commands;

import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class StopServerCommand extends Command {
  public StopServerCommand() {
    super("stop-server", SocialEnums.UserRole.Admin);
  }

  @Override
  public void execute(
      final Session session,
      final String... params) throws Exception {

    S.server.stop();
    new Thread() {
      @Override
      public void run() {
        try { Thread.sleep(5000); } catch (InterruptedException ignored) { }
        System.exit(0);
      }
    }.start();
  }
}
