/*
 * Uses an item carried by the actor on another entity to cure or infect it. onStart resolves the
 * target and the item from the act data and starts chasing the target; onUpdate keeps the task
 * alive until the actor is in range, then makes a single attempt and ends.
 */
package fabrica.game.task;

import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.ActionType;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.utils.Log;

public class ApplyTask extends ActTaskAdapter {

	private EntityData modifier;
	private Entity target;

	public ApplyTask(Entity entity) {
		super(entity);
	}

	@Override
	public boolean onStart() {

		boolean result = false;

		// Either lookup can fail, and a failure or a refused access check makes onStart return
		// false, so update reacts with Denied.
		this.target = this.actor.world.getEntity(this.data.targetId);
		this.modifier = this.actor.state.findItemById(this.data.parentId);

		if (this.target == null) {

			if (Log.verbose) Log.v("ApplyTask: target not found " + this.data.targetId);

		} else if (this.modifier == null) {

			if (Log.verbose) Log.v("ApplyTask: modifier not found " + this.data.parentId);

		} else if (this.actor.access(this.target)) {

			this.chase(this.target);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onUpdate(float dt, boolean inRange) {
		// Every branch reached while in range leaves result false, so the task finishes after one
		// attempt, whether it succeeded or was denied.
		boolean result = false;

		if (this.target == null || this.target.isActive()) {

			if (inRange) {

				if (!this.actor.canReach(this.target, this.actionRange)) {

					this.actor.deny(Denial.CantReach);

				} else {

					Dna dna = DnaMap.get(this.modifier.dnaId);

					// Cure is tested before Infect, so an item with both actions cures any target
					// that has a cured form.
					if (ActionType.match(dna.actions, ActionType.Cure) && this.target.dna.curedDna > 0) {

						if (Log.verbose) Log.v(this.actor + " cured " + this.target);
						this.target.morph(DnaMap.get(this.target.dna.curedDna), false);
						this.target.react(Reaction.Cure);

						// Trigger challenges
						this.actor.trigger(ObjectiveTriggerType.Cure, dna);

						// Modifier has been used
						this.actor.state.removeChild(this.modifier.id);
						this.actor.updateContainer(false);
						this.actor.react(Reaction.Use);

					} else if (ActionType.match(dna.actions, ActionType.Infect) && this.target.dna.infectedDna > 0) {

						// Infecting also needs canModify on the target; when refused, the item is
						// kept.
						if (!this.actor.canModify(this.target)) {

							this.actor.react(Reaction.Denied);

						} else {

							if (Log.verbose) Log.v(this.actor + " infected " + this.target);
							this.target.morph(DnaMap.get(this.target.dna.infectedDna), false);
							this.target.react(Reaction.Infect);

							this.actor.trigger(ObjectiveTriggerType.Infect, dna);

							// Modifier has been used
							this.actor.state.removeChild(this.modifier.id);
							this.actor.updateContainer(false);
							this.actor.react(Reaction.Use);
						}

					} else {

						// Not infectable or curable
						this.actor.react(Reaction.Denied);
					}
				}

			} else {

				result = true;
			}
		}
		return result;
	}

	@Override
	public void onDispose() {
		this.target = null;
		this.modifier = null;
	}
}
