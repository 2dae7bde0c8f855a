package fabrica.game.task;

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
				boolean asCharges = Group.hasGroup(modifierDna.group, 2048L);
				ItemState ammoItem = actor.findItemByDna(modifierDna.ammoDna);
				if (ammoItem == null) {
					actor.react((byte)1);
					actor.deny((byte)4, modifierDna.ammoDna);
					if (Log.verbose) { Log.v(actor + " has no ammo for " + modifier); }
				} else {
					// refill the modifier; one ammo item is used up unless the ammo is collectable
					modifier.energy = modifierDna.energy;
					modifier.setLifeStateModified();

					if (!asCharges) {
						actor.state.removeChild(ammoItem.firstEntityId);
					}

					actor.updateContainer(true);
					actor.react((byte)24);
					actor.trigger(ObjectiveTriggerType.Consume, DnaMap.get(modifierDna.ammoDna));

					if (Log.verbose) { Log.v(actor + " reloaded " + modifier); }
					ok = true;
				}
			}
		}

		return ok;
	}

	@Override
	protected boolean onUpdate (float dt, boolean started) {
		// always zero execution time
		return false;
	}

	@Override
	protected void onDispose () {
		// noop
	}
}
