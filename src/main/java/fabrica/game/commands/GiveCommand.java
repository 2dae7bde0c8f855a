/*
 * Adds to a player's inventory the ingredients of the first recipe of a named DNA, multiplied by
 * the requested amount, as an admin command taking "amount dna [user]". The target is the caller
 * unless a fourth argument names another online user. Each created item is attached to the target
 * player's entity state, and the container is updated once after every item is added. The action
 * is then tracked, logged and echoed to the caller.
 */
package fabrica.game.commands;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.game.S;
import fabrica.game.data.EntityData;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

public class GiveCommand extends Command {
	public GiveCommand() {
		super("give", SocialEnums.UserRole.Admin);
	}

	@Override
	public void execute(Session session, String... args) throws Exception {
		int amount = getInt(args, 1);
		String dnaName = getString(args, 2);

		Session target;
		// Exactly four arguments select another user; any other count gives to the caller.
		if (args.length == 4) {
			String username = getString(args, 3);
			target = S.server.findSessionByUsername(username);
			if (target == null) throw new Exception("Can't find user with username: " + username);
		} else {
			target = session;
		}

		if (!DnaMap.contains(dnaName)) {
			throw new Exception("Can't find DNA with name: " + dnaName);
		}

		Entity entity = target.player;
		Dna dna = DnaMap.get(dnaName);
		if (dna.recipes.length == 0) {
			throw new Exception("Dna " + dnaName + " does not have a recipe");
		}

		// Ingredients are stored as pairs: count, then dna id
		for (int i = 0; i < amount; ++i) {
			// Example: ingredients {2, a, 1, b} with amount 3 create six items of a and three of
			// b.
			for (int j = 0; j < dna.recipes[0].ingredients.length; j += 2) {
				for (int k = 0; k < dna.recipes[0].ingredients[j]; ++k) {
					Dna itemDna = DnaMap.get(dna.recipes[0].ingredients[j+1]);
					EntityData data = target.world.createItem(entity, itemDna);
					entity.state.addChild(data);
				}
			}
		}

		entity.updateContainer(true);

		S.eventTracker.postTrackAdminEvent(session.user.username + "|" + target.user.username, session.world.name, "give", dna.name, amount);

		Log.report(entity + " generated " + amount + " of " + dna.name + " @ " + entity.pos + " - " + entity.world);
		reply(session, entity + " generated " + amount + " of " + dna.name + " @ " + entity.pos);
		session.refreshVision();
	}

	@Override
	public String getParamsHelp() {
		return "amount dna [user]";
	}

	@Override
	public String getUsageHelp() {
		return "Gives material [amount (default 1)] 'dna(s)' to build";
	}
}
