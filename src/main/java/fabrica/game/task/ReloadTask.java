/*
 * Refills an item the actor holds, picked by data.targetId, whose dna names an ammo dna, using an
 * ammo item of that dna found on the actor. All the work happens in onStart, which returns true
 * only after a reload; onUpdate then ends the task at once. A missing item or a dna with no ammo
 * fails with no message, while missing ammo sends a denial.
 */
package fabrica.game.task;

import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.Group;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.utils.Log;

public class ReloadTask extends ActTaskAdapter {
	public ReloadTask (Entity actor) {
		super(actor);
	}

	@Override
	protected boolean onStart () {
		boolean ok = false;
		EntityData modifier = actor.state.findItemById(data.targetId);
		if (modifier != null) {
			Dna modifierDna = DnaMap.get(modifier.dnaId);
			// only items that take ammo can be reloaded
			if (modifierDna.ammoDna > 0) {
				// Items in the Ranged group reload as charges: their energy is refilled, but the
				// ammo item stays with the actor.
				boolean asCharges = Group.hasGroup(modifierDna.group, Group.Ranged);
				ItemState ammoItem = actor.findItemByDna(modifierDna.ammoDna);
				if (ammoItem == null) {
					actor.react(Reaction.Denied);
					actor.deny(Denial.NotEnoughAmmo, modifierDna.ammoDna);
					if (Log.verbose) { Log.v(actor + " has no ammo for " + modifier); }
				} else {
					// refill the modifier; one ammo item is used up unless the ammo is collectable
					modifier.energy = modifierDna.energy;
					modifier.setLifeStateModified();

					if (!asCharges) {
						actor.state.removeChild(ammoItem.firstEntityId);
					}

					actor.updateContainer(true);
					actor.react(Reaction.Reload);
					actor.trigger(ObjectiveTriggerType.Consume, DnaMap.get(modifierDna.ammoDna));

					if (Log.verbose) { Log.v(actor + " reloaded " + modifier); }
					ok = true;
				}
			}
		}

		return ok;
	}

	@Override
	protected boolean onUpdate (float dt, boolean inRange) {
		// always zero execution time
		return false;
	}

	@Override
	protected void onDispose () {
		// noop
	}
}
