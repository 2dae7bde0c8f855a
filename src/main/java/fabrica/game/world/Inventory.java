/*
 * Builds the item list a client sees for an entity from that entity's child EntityData tree.
 * update sorts the children into equipped slots, equippable items and stackable items. It fills
 * the entity's ContainerState in a fixed order, sets backpack, hands and defense, and recalculates
 * weight. getStashState does the same grouping for a player's stash, up to a size limit. The map,
 * list, set and slot array are scratch space shared by both methods and cleared around each use.
 */
package fabrica.game.world;

import com.badlogic.gdx.utils.Array;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ContainerState;
import fabrica.api.message.ItemState;
import fabrica.api.type.ContainerType;
import fabrica.api.type.EquipType;
import fabrica.game.data.EntityData;
import fabrica.game.data.EntityDataArray;
import fabrica.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Inventory {
	/**
	 * Stackable items are grouped one ItemState per Dna, sorted by Dna order and then by name.
	 */
	private final Map<Dna, ItemState> map = new TreeMap<Dna, ItemState>(new DnaOrderComparator());
	private final List<EntityData> equipped = new ArrayList<EntityData>();
	/**
	 * Equippable items each get their own ItemState. Their comparator never returns 0, so equal
	 * entries are all kept.
	 */
	private final Set<ItemState> equipments = new TreeSet<ItemState>(new EquipItemOrderComparator());
	
	private final EquipOrderComparator equipOrderComparator = new EquipOrderComparator();
	/**
	 * Indexed by equippedAt, so slots 1 to 6 are in use and index 0 is not.
	 */
	private final EntityData[] occupiedSlots = new EntityData[7];
	
	public synchronized void update(Entity entity) {
		entity.backpack = null;
		entity.equipLeftHand = null;
		entity.equipRightHand = null;
		
		if (entity.containerState == null) {
			entity.containerState = new ContainerState();
			entity.containerState.id = entity.id;
		}
		entity.containerState.clear();
		
		entity.state.equippedDnas.size = 0;
		
		map.clear();
		equipped.clear();
		equipments.clear();
		
		//pack items inside of entity
		for (EntityData item : entity.state.listChildren()) {
			// Only slots 1 to 6 count as equipped. Any other value is treated as a carried item.
			if (item.equippedAt > 0 && item.equippedAt < 7) {
				if (item.dnaId == 0) {
					Log.report("Entity: " + entity + " has an item with dna == 0: " + item + " dropping.");
					continue;
				}
				if (!DnaMap.contains(item.dnaId)) {
					Log.report("Entity: " + entity + " has an equipped item with unknown dna: " + item + " skipping.");
					continue;
				}
				
				//check for duplicate equips
				if (occupiedSlots[item.equippedAt] == null) {
					occupiedSlots[item.equippedAt] = item;
					equipped.add(item);
					
				}
				else {
					PackHoldOrDropResult dropResult = entity.packHoldOrDrop(item);
					Log.i("Warning: " + entity + " had more than 1 item equipped at " + item.equippedAt + " " + item + " -> " + dropResult);
				}
			}
			else {
				try {
					// mapItem can throw on bad data, and the item is then removed from the entity.
					mapItem(entity.state, item);
				} catch (Throwable e) {
					//it had unknown dna, remove it
					entity.state.removeChild(item.id);
					Log.e("Warning: " + entity + " had an invalid DNA in items");
				}
			}
		}
		
		//reset slots
		for (int i = 0; i < occupiedSlots.length; i++) occupiedSlots[i] = null;
		
		//sort by slot, highest first
		if (entity.session != null)
			Collections.sort(equipped, equipOrderComparator);
		
		if (entity.equippedDefense != null)
			entity.equippedDefense.clear();
		
		float equippedDefense = 0;
		
		//map the equipped items
		for (EntityData item : equipped) {
			Dna itemDna = DnaMap.get(item.dnaId);
			
			ItemState itemState = new ItemState();
			itemState.amount++;
			itemState.ownerId = entity.state.id;
			itemState.ownerDnaId = entity.state.dnaId;
			
			copyItemStateFromEntityState(item, itemState);
			entity.containerState.add(itemState);
			
			// Defense is summed as the Dna defense times item quality. For example, defense 4 at
			// quality 2 adds 8.
			equippedDefense += itemDna.defense * item.quality;
			
			entity.state.equippedDnas.add(item.dnaId, item.equippedAt);
				
			// The backpack in slot 1 skips the hand and defense handling below. Slot 6 is the left
			// hand and slot 5 the right.
			if (item.equippedAt == 1) {
				entity.backpack = item;
				continue;
			}
			if (item.equippedAt == 6)
				entity.equipLeftHand = item;
			else if (item.equippedAt == 5)
				entity.equipRightHand = item;
			
			if (itemDna.defense > 0) {
				if (entity.equippedDefense == null)
					entity.equippedDefense = new Array<EquippedItem>(false, 5, EquippedItem.class);
				entity.equippedDefense.add(new EquippedItem(itemDna, item, itemState));
			}
		}
		
		if (entity.state.linked != null) {
			// A linked entity is listed under slot 7, just past the real equip slots.
			entity.state.equippedDnas.add(entity.state.linked.dnaId, (byte) 7);
		}
		
		//add all equippable items
		for (ItemState itemState : equipments)
			entity.containerState.add(itemState);
		
		//add all the others
		for (ItemState itemState : map.values())
			entity.containerState.add(itemState);
		
		//now map each equipped item to check for more items inside
		for (EntityData equip : equipped) {
			//clear again
			map.clear();
			equipments.clear();
			
			//pack items inside of entity
			for (EntityData equppedItem : equip.listChildren())
				mapItem(equip, equppedItem);
			
			//add all equippable items
			for (ItemState itemState : equipments)
				entity.containerState.add(itemState);
			
			//add all the others
			for (ItemState itemState : map.values())
				entity.containerState.add(itemState);
		}
		
		calculateWeight(entity);
		entity.updateDefense(equippedDefense);
		entity.state.setEquipStateModified();
		entity.containerState.modified();
		
		map.clear();
		equipped.clear();
		equipments.clear();
	}

	public void calculateWeight(Entity entity) {
		// Private containers keep their weight unchanged.
		if (entity.dna.container == ContainerType.Private) return;
		entity.state.weight = 0;
		addWeightRecursive(entity.state, entity.state);
	}
	
	private void addWeightRecursive(EntityData entity, EntityData item) {
		// The root and equipped items add no weight. Recursion still goes into equipped items, so
		// what a backpack holds counts but the backpack itself does not. An unknown Dna adds 0.
		if (item != entity && item.equippedAt <= 0) {
			Dna dna = DnaMap.find(item.dnaId);
			if (dna != null)
				entity.weight += dna.weight;
		}
		
		for (EntityData child : item.listChildren())
			addWeightRecursive(entity, child);
	}
	
	class EquipItemOrderComparator implements Comparator<ItemState> {
		@Override
		public int compare(ItemState o1, ItemState o2) {
			// Orders by higher dnaId first, then higher quality. Ties return 1.
			int i = -1;
			if (o1.dnaId > o2.dnaId) i = -1;
			else if (o1.dnaId < o2.dnaId) i = 1;
			else if (o1.quality > o2.quality) i = -1;
			else if (o1.quality < o2.quality) i = 1;
			else i = 1;
			return i;
		}
	}
	
	class EquipOrderComparator implements Comparator<EntityData> {
		@Override
		public int compare(EntityData o1, EntityData o2) {
			// Highest equippedAt first. Equal slots return 1, never 0.
			int i = 1;
			if (o1.equippedAt > o2.equippedAt) i = -1;
			else if (o1.equippedAt < o2.equippedAt) i = 1;
			return i;
		}
	}
	
	/**
	 * Adds one carried item to the scratch collections and returns its Dna, or null if the dnaId
	 * is unknown. Items that are not equipment stack, so three items of the same Dna become one
	 * ItemState with an amount of 3. Each piece of equipment gets its own ItemState with an amount
	 * of 1.
	 */
	private Dna mapItem(EntityData owner, EntityData item) {
		Dna dnaItem = null;
		
		//check for unknown items
		if (DnaMap.contains(item.dnaId)) {
			dnaItem = DnaMap.get(item.dnaId);
			boolean addToMap = false;
			
			boolean addToList = false;
			ItemState itemState;
			
			if (dnaItem.equip == EquipType.None) {
				itemState = map.get(dnaItem);
				if (itemState == null) {
					itemState = new ItemState();
					addToMap = true;
				}
			}
			else {
				addToList = true;
				itemState = new ItemState();
			}
			
			itemState.amount++;
			itemState.ownerId = owner.id;
			itemState.ownerDnaId = owner.dnaId;
			
			// This runs for every item in a stack, so the shared ItemState shows the fields of the
			// last item mapped.
			copyItemStateFromEntityState(item, itemState);
			
			if (addToList)
				equipments.add(itemState);
			else if (addToMap)
				map.put(dnaItem, itemState);
		}
		
		return dnaItem;
	}
	
	class DnaOrderComparator implements Comparator<Dna> {
		@Override
		public int compare(Dna o1, Dna o2) {
			return o1.order > o2.order ? 1 : (o1.order < o2.order ? -1 : o1.name.compareTo(o2.name));
		}
	}
	
	private void copyItemStateFromEntityState(EntityData item, ItemState itemState) {
		itemState.dnaId = item.dnaId;
		itemState.firstEntityId = item.id;
		itemState.quality = item.quality;
		itemState.equippedAt = item.equippedAt;
		itemState.rotation = item.rotation;
		itemState.health = (short) item.health;
		itemState.energy = (short) item.energy;
		itemState.entityType = item.entityType;
		itemState.name = item.name;
	}

	/**
	 * Rebuilds the scratch collections from the player's stash and totals its weight on
	 * stashEntity. It returns a new ContainerState capped at limit entries, with equippables
	 * first. For example, with a limit of 10, 4 equippables and 8 stacks, the result holds all 4
	 * and the first 6 stacks. The limit counts entries, not amounts.
	 */
	public ContainerState getStashState(Entity player, Entity stashEntity, int limit) {
		//clear again
		map.clear();
		equipments.clear();
		
		stashEntity.state.weight = 0;
		
		//pack items inside of entity
		EntityDataArray stash = player.state.stash();
		for (int i = 0; i < stash.size; i++) {
			EntityData item = stash.items[i];
			// Null slots in the stash array are skipped.
			if (item == null) continue;
			
			Dna dna = mapItem(stashEntity.state, item);
			if (dna != null) {
				stashEntity.state.weight += dna.weight;
			}
		}
		stashEntity.state.setEquipStateModified();
		
		ContainerState containerState = new ContainerState();
		
		//add all equippable items
		for (ItemState itemState : equipments) {
			if (containerState.size >= limit) break;
			
			containerState.add(itemState);
		}
		
		//add all the others
		for (ItemState itemState : map.values()) {
			if (containerState.size >= limit) break;
			
			containerState.add(itemState);
		}
		
		return containerState;
	}

}
