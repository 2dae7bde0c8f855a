package fabrica.game.task;

import fabrica.api.action.Denial;
import fabrica.api.action.Equip;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.ActionType;
import fabrica.api.type.ContainerType;
import fabrica.api.type.EquipType;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.game.world.PackHoldOrDropResult;
import fabrica.utils.Log;

/**
 * Moves an item from the ground, the actor, its backpack or another entity into a slot of the
 * actor or of its linked follower. All checks run once in onStart. The move itself happens in
 * onUpdate once the actor is in range.
 */
public class EquipTask extends ActionTask<Equip> {

	private final Equip data = new Equip();
	private Entity from;
	private Entity to;
	private byte toSlot;
	private EntityData equipment;
	private Dna itemDna;

	public EquipTask(Entity actor) {
		super(actor);
	}

	@Override
	protected boolean onPrepare(Equip data) {
		// The task keeps its own Equip instance, so every later read goes through this.data and
		// not through the argument.
		this.data.copyFrom(data);
		return true;
	}

	@Override
	public boolean onStart() {

		// verify if we target an entity
		to = actor.world.getEntity(data.toId);
		if (to == null) {
			if (Log.verbose)
				Log.e("EquipTask: " + actor + " cannot find 'to' " + data.toId);
			return false;
		}
		// if equipping on a container, equip on the actor instead
		if (to.dna.container != ContainerType.None) {
			// A container target is replaced by the actor, so the item always ends up on an entity
			// that can wear it.
			to = actor;
		}

		// if item from ground, find it
		if (data.parentId == 0) {
			// With no parent, itemId names a world entity whose own state is the equipment.
			// onUpdate recognises this case by equipment.id == from.id.
			from = actor.world.getEntity(data.itemId);
			if (from == null) {
				if (Log.verbose)
					Log.e("EquipTask: " + actor + " cannot find item in ground " + data.itemId);
				return false;
			}
			// find equipment
			equipment = from.state;

			// or find from target
		} else {
			// set parent target
			if (data.parentId == actor.id) {
				from = actor;
			} else if (actor.backpack != null && actor.backpack.id == data.parentId) {
				// Items in the actor's backpack are searched for through the actor's own state.
				from = actor;
			} else {
				from = actor.world.getEntity(data.parentId);
			}
			if (from == null) {
				if (Log.verbose)
					Log.e("EquipTask: " + actor + " cannot find target/container " + data.parentId);
				return false;
			}
			equipment = from.state.findItemById(data.itemId);
		}
		// verify if the equipment exists
		if (equipment == null) {
			if (Log.verbose)
				Log.e("EquipTask: " + actor + " cannot find equipment " + data.itemId + " in " + from);
			return false;
		}

		// verify if the actor can access from entity
		if (actor.access(from) == false) {
			return false;
		}

		// verify if we are a single entity
		if (actor != to) {
			// cancel if we don't have a link
			if (actor.link == null) {
				// Equipping another entity is allowed only when that entity is the actor's link
				// follower.
				return false;
			}
			// if the link isn't with the 'to' entity then cancel
			if (actor.link.follower != to) {
				if (Log.verbose)
					Log.v(actor + " is not linked to " + to);
				return false;
			}
		}

		// verify if it's equippable
		itemDna = DnaMap.get(equipment.dnaId);
		if (itemDna.isEquippable() == false) {
			Log.e(actor + " tried to equip a non-equippable item: " + equipment);
			return false;

		}

		// check if the actor has the needed level
		if (actor.hasRequiredLevel(itemDna) == false) {
			actor.deny(Denial.LevelRequired);
			return false;
		}

		// do we want to carry?
		if (data.carry == true) {
			// generated entities can only be carried by moderators
			if (to.isModerator() || equipment.clanId != -2) {
				// only throwable/carriable items
				if (ActionType.match(itemDna.actions, ActionType.Throw)) {
					// define which hand to equip
					toSlot = findBestHandToEquip();
					if (Log.verbose)
						Log.v(to + " will carry " + equipment + " modifiable=" + itemDna.modifiable);
				} else {
					if (Log.verbose)
						Log.v(to + " cannot carry " + equipment + " not Throw/Carry");
					return false;
				}
			} else {
				// Reached only for clanId -2 items when 'to' is not a moderator. The moderator
				// check is made on 'to', not on the actor.
				if (Log.verbose)
					Log.v(to + " cannot carry " + equipment + " (gen_entity)");
				return false;
			}
			// equipment
		} else {
			// can't hold equipment heavier than the allowed weight
			if (equipment.weight > to.getMaxAllowedWeight()) {
				if (Log.verbose)
					Log.v(to + " cannot support weight of: " + equipment);
				return false;
				// can't hold a backpack if already have one
			} else if (itemDna.equip == EquipType.Backpack && to.backpack != null) {
				// The backpack check applies only when equipping, not when carrying.
				if (Log.verbose)
					Log.v(to + " cannot equip " + equipment + " as backpack (already has one)");
				return false;
			}

			// define which slot to fit the equipment
			if (itemDna.equip == EquipType.Hand) {
				// define which hand to equip
				toSlot = findBestHandToEquip();
			} else {
				// Equip value 5 marks a hand item whose slot is chosen at run time. Any other
				// value is used as the fixed slot.
				toSlot = itemDna.equip;
			}
			if (Log.verbose)
				Log.v(to + " will equip " + equipment);
		}

		// skip if from/to is the same and the equipment is already in that slot
		if (from == to && equipment.equippedAt == toSlot) {
			// Ends before chasing, because the item would stay where it already is.
			if (Log.verbose)
				Log.v("EquipTask: " + from + " already equipped " + equipment + " at " + (int) equipment.equippedAt);
			return false;
		}

		// chase the target
		chase(from);
		return true;
	}

	/*
	 * Find which hand to equip.
	 */
	private byte findBestHandToEquip() {
		// Only ever returns 5 or 6. A requested 5 or 6 wins. With both hands full or both empty,
		// damaging items get 5 and others get 6. With one hand free, an empty right hand gives 5,
		// otherwise 6.
		byte toSlot;
		// the slot is already defined outside
		if (data.toSlot == 5 || data.toSlot == 6) {
			toSlot = data.toSlot;

			// both hands occupied
		} else if (to.equipLeftHand != null && to.equipRightHand != null) {
			// damaging items go to slot 5
			if (itemDna.healthDamage > 0) {
				toSlot = 5;
			} else {
				toSlot = 6;
			}
			// both hands empty
		} else if (to.equipLeftHand == null && to.equipRightHand == null) {
			// damaging items go to slot 5
			if (itemDna.healthDamage > 0) {
				toSlot = 5;
			} else {
				toSlot = 6;
			}
			// only one hand empty
		} else if (to.equipRightHand == null) {
			toSlot = 5;
		} else {
			toSlot = 6;
		}
		return toSlot;
	}

	@Override
	public boolean onUpdate(float dt, boolean inRange) {
		// The source may have been picked up or removed while the actor was chasing it.
		if (from != null && from.isActive() == false) {
			return false;
		}

		if (inRange) {
			// if we can't access the target
			if (actor.canReach(from, actionRange) == false) {
				actor.deny(Denial.CantReach);
				return false;
			}

			EntityData removed;
			// first check if the equipment is already on a slot
			if (itemDna.equip == EquipType.Hand && equipment.equippedAt != 0) {
				// if so, exchange slots with the other hand if possible
				removed = to.makeRoomForEquip(equipment, toSlot);
				// For a hand item that is already held, the displaced item moves to the opposite
				// hand so the two swap. It is then cleared so it is not packed below.
				if (removed != null) {
					if (toSlot == 5) {
						to.equipAtSlot(removed, (byte) 6);
						removed = null;
					} else if (toSlot == 6) {
						to.equipAtSlot(removed, (byte) 5);
						removed = null;
					}
				}
			} else {
				// make room remove the occupying item and return it
				removed = to.makeRoomForEquip(equipment, toSlot);
			}

			// if removed something, pack it or hold it
			if (removed != null) {
				if (Log.verbose)
					Log.v(to + " (EquipTask) removing " + removed);
				// pack or hold the removed equipment
				PackHoldOrDropResult packResult = to.packOrHold(removed);
				// if pack failed, re-equip and deny
				if (packResult != PackHoldOrDropResult.Pack) {
					// Any result other than Pack puts the removed item back in its old slot and
					// ends the task, so a failed swap leaves the slots unchanged.
					to.equipAtSlot(removed, removed.equippedAt);
					// if it failed because can't be dropped
					if (packResult == PackHoldOrDropResult.DeniedBackpack || packResult == PackHoldOrDropResult.DeniedLocation) {
						if (Log.verbose)
							Log.v(to + " (EquipTask) cannot drop " + removed + " (location)");
						actor.deny(Denial.SafeArea);
						return false;
						// overweight and not re-equipping at the same slot
					} else if (packResult == PackHoldOrDropResult.DeniedOverweight && toSlot != removed.equippedAt) {
						if (Log.verbose)
							Log.v(to + " (EquipTask) cannot drop " + removed + " (overweight)");
						actor.deny(Denial.Overweight);
						return false;
					} else {
						// The overweight case with the same slot lands here, with the same deny
						// code as above. Only the log message differs.
						if (Log.verbose)
							Log.v(to + " (EquipTask) cannot pack " + removed + " (invalid action)");
						actor.deny(Denial.Overweight);
						return false;
					}
				} else {
					// update any reference from slot
					removed.equippedAt = 0;
					if (Log.verbose)
						Log.v(to + " (EquipTask) removed " + removed + " result=" + packResult);
				}
			}

			// check if the equip was picked from the ground
			if (equipment.id == from.id) {
				if (Log.verbose)
					Log.v(to + " equipping will pick " + equipment);
				// players can't be picked
				if (from.session != null) {
					if (Log.verbose)
						Log.e("target " + from + " is being equipped but is a player!");
					return false;
				}
				// marked as picked
				from.setActive(false);

				// notify picked item
				Dna equipementDna = DnaMap.get(equipment.dnaId);
				// A ground pick fires a Pack trigger in addition to the Equip trigger below. The
				// ground entity is deactivated, not deleted, and its state becomes the added
				// child.
				to.trigger(ObjectiveTriggerType.Pack, equipementDna);

				// otherwise remove from target
			} else {
				// The item leaves the source state before it is added to 'to', so it is not held
				// by two states at once.
				from.state.removeChild(equipment.id);
				from.updateContainer(false);
			}

			// equip at target
			to.state.addChild(equipment);

			// equip at slot
			to.equipAtSlot(equipment, toSlot);
			to.updateContainer(true);

			// animation set equipping
			to.react(Reaction.Equip);
			
			// notify equipped item
			Dna equipementDna = DnaMap.get(equipment.dnaId);
			to.trigger(ObjectiveTriggerType.Equip, equipementDna);
			
			// One equip finishes the task. Returning true while out of range keeps the chase
			// going.
			return false;

			// we are not in range
		} else {
			return true;
		}
	}

	@Override
	public void onDispose() {
		// data and itemDna are kept, since onPrepare and onStart overwrite them before the next
		// use.
		equipment = null;
		from = null;
		to = null;
	}
}
