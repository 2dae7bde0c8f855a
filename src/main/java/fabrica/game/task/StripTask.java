/*
 * Moves an item with a nonzero data.parentId off the actor and into its pack or hand in a single
 * tick. onStart only finds the item. onUpdate calls packOrHold, maps the result to a denial or to
 * a container update and reaction, then returns false to end.
 */
package fabrica.game.task;

import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.game.world.PackHoldOrDropResult;
import fabrica.utils.Log;

public class StripTask extends ActTaskAdapter {
	private EntityData item;

	public StripTask (Entity actor) {
		super(actor);
	}

	@Override
	public boolean onStart () {
		boolean ok = false;

		if (data.parentId != 0) {
			item = actor.state.findItemById(data.targetId);
			if (item != null) {
				ok = true;
			}
		}

		return ok;
	}

	@Override
	public boolean onUpdate (float dt, boolean inRange) {
		// always a 1 tick operation (so 1 tick of action lag)
		if (item != null) {
			PackHoldOrDropResult packHoldOrDrop = actor.packOrHold(item);

			// Location and backpack refusals both report SafeArea; any result other than the three
			// denials counts as packed.
			if (packHoldOrDrop == PackHoldOrDropResult.DeniedLocation || packHoldOrDrop == PackHoldOrDropResult.DeniedBackpack) {
				actor.deny(Denial.SafeArea);
				if (Log.verbose) { Log.v(actor + " cannot strip " + item + ": " + packHoldOrDrop); }
			} else if(packHoldOrDrop == PackHoldOrDropResult.DeniedOverweight) {
				actor.deny(Denial.Overweight);
				if (Log.verbose) { Log.v(actor + " cannot strip " + item + ": " + packHoldOrDrop); }
			} else {
				// packed
				actor.updateContainer(false);
				actor.react(Reaction.Equip);
			}
		}

		return false;
	}

	@Override
	public void onDispose () {
		item = null;
	}

}
