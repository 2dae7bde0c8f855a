/*
 * Implements the admin "rm" command, which deactivates world entities chosen by a filter keyword
 * in the second parameter or by a DNA name. Every branch walks the same entity snapshot, calls
 * setActive(false) on each match, counts the matches and replies with the count. The "old" branch
 * first loads every stored player record, so it can judge entities by their creator's last sign-in
 * and clan.
 */
package fabrica.game.commands;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.game.S;
import fabrica.game.session.PlayerState;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.game.world.World;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class RmCommand extends Command {
  public RmCommand() {
    super("rm", SocialEnums.UserRole.Admin);
  }

  @Override
  public void execute(
      final Session session,
      final String... params) throws Exception {

    final World world = session.world;
    final String type = getString(params, 1);
    int removed = 0;

    // Copying the values into a new set means the loops walk a fixed snapshot rather than the live
    // map.
    final HashSet<Entity> entities = new HashSet<Entity>(world.entityMap.values());
    if ("t".equalsIgnoreCase(type)) {
      // terrain only
      for (Entity e : entities) {
        if (e.state.clanId == -1) {
          e.setActive(false);
          removed++;
        }
      }

      reply(session, "Removed " + removed + " terrain entities");

    } else if ("old".equalsIgnoreCase(type)) {
      // entities created by clanless players who have not signed in for the given number of days
      if (params.length <= 2) {
        reply(session, "Usage: old <Days>");
      } else {
        // Days become milliseconds in long arithmetic, because parseLong yields a long; for
        // example, 30 days is 30 * 86,400,000 = 2,592,000,000 ms before now. A non-numeric
        // argument makes parseLong throw NumberFormatException.
        final long threshold = System.currentTimeMillis() - (Long.parseLong(getString(params, 2)) * 1000 * 60 * 60 * 24);
        final Map<Long, PlayerState> users = new HashMap<>();
        // Each record is loaded into a PlayerState and indexed by character id; a record that
        // throws while loading is skipped, so it matches no entity.
        List<String> userKeys = S.daoProvider.list(S.Keys.Users);
        for (int i = 0; i < userKeys.size(); i++) {
          if (i % 1000 == 0) Log.i("Total user keys loaded: " + i);
          try {
            PlayerState ps = new PlayerState();
            S.daoProvider.get(S.Keys.Users, userKeys.get(i)).load(ps);
            users.put(ps.character.id, ps);
          } catch (Throwable ignored) {
          }
        }

        for (Entity e : entities) {
          // Entities with creator id 0, or whose creator is not among the loaded records, are left
          // untouched.
          if (e.state.creatorId != 0) {
            PlayerState ps = users.get(e.state.creatorId);
            if (ps != null) {
              // Both conditions must hold: the last sign-in is older than the threshold and the
              // clan id is zero or negative.
              if (ps.stats.lastSignInTimestamp < threshold && ps.character.clanId <= 0) {
                Log.v("Removing entity " + e + " from world due player " + ps.character.name + " not bein active. Last login: " + new Date(ps.stats.lastSignInTimestamp));
                e.setActive(false);
                removed++;
              }
            }
          }
        }

        reply(session, "Removed " + removed + " old entities");
      }

    } else if ("e".equalsIgnoreCase(type)) {
      // map entities only
      for (Entity e : entities) {
        if (e.state.clanId == -2) {
          e.setActive(false);
          removed++;
        }
      }

      reply(session, "Removed " + removed + " map entities");

    } else if ("all".equalsIgnoreCase(type)) {
      // everything without a session
      for (Entity e : entities) {
        if (e.session == null) {
          e.setActive(false);
          removed++;
        }
      }

      reply(session, "Removed " + removed + " entities");

    } else if (DnaMap.contains(type)) {
      // entities of the given DNA type
      Dna dna = DnaMap.get(type);
      for (Entity entity : entities) {
        // DNA is compared by reference with the instance from DnaMap, and entities with a session
        // are kept. A type that is neither a keyword nor a DNA name falls through every branch and
        // sends no reply.
        if (entity.session == null && entity.dna == dna) {
          entity.setActive(false);
          removed++;
        }
      }

      reply(session, "Removed " + removed + " " + dna);
    }
  }

  @Override
  public String getParamsHelp() {
    return "[t | e | old | all | DNA]";
  }

  @Override
  public String getUsageHelp() {
    return "Remove entities";
  }
}
