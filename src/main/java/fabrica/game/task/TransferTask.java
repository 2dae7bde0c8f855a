/*
 * Carries out a single item transfer requested by a client, chosen by the action code in a
 * Transfer message: dragging an entity across the ground, dropping items from a container onto the
 * terrain, packing a ground entity into a container, or moving items between containers. onPrepare
 * stores the message only while the task is inactive and the actor is not a player zombie. onStart
 * then does the whole transfer in one step, and onUpdate does no further work. Each branch checks
 * reach, access, weight and area rules before it changes world or container state, and refusals go
 * back to the actor through deny or react. Items flagged as premium credit become session credits
 * instead of being stored.
 */
package fabrica.game.task;

import com.badlogic.gdx.math.MathUtils;

import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.action.Transfer;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.type.ActionType;
import fabrica.api.type.ContainerType;
import fabrica.api.type.DnaFlagType;
import fabrica.api.type.EquipType;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TransferTask extends ActionTask<Transfer>{
	
	/**
	 * Margin kept from every terrain edge for Drag and Drop targets; with a terrain size of 512,
	 * toX and toY must each lie between 10 and 502 inclusive.
	 */
	public static final int TERRAIN_IMIT = 10;

	/**
	 * Request being served; onPrepare replaces this empty default, and onStart and the helpers
	 * read the amount, ids and coordinates from it.
	 */
	private Transfer transfer = new Transfer();
	
	public TransferTask(Entity actor) {
		super(actor);
	}

	/**
	 * Accepts the request only when the task is not running and the actor is not a player zombie;
	 * a None action is logged and rejected, and the previously stored request stays in place.
	 */
	@Override
	protected boolean onPrepare(Transfer data) {
		boolean result = false;
		if(!active && !actor.isPlayerZombie()){
			if(data.action == Transfer.None){
				Log.e("Invalid tranfer data (action is none) from="+data.fromId+" to="+data.toId+" item="+data.itemId);
			}else{
				transfer = data;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Dispatches on the action code to one helper; a lookup that finds no active entity or no
	 * container item throws from the validate helpers, and the catch turns that, or any other
	 * exception, into a false result.
	 */
	@Override
	public boolean onStart() {
		boolean result;
		
		// An item id of zero is rejected before the try block, so this early exit skips the
		// session save in finally.
		if(transfer.itemId == 0){
			if(Log.verbose)
				Log.e(actor+" cannot transfer itemId=0");
			return false;
		}
		
		try{
			// Reach for pack, drop and container transfers is half again the actor's action range,
			// e.g. 4 becomes 6; drag checks use the view range instead.
			actionRange = actor.dna.actionRange * 1.5f;
			
			if(transfer.action == Transfer.Drag){ //drag: the item itself is moved, no source or destination container
				// Both target coordinates must keep TERRAIN_IMIT units from every edge of the
				// square terrain.
				if(transfer.toX - TERRAIN_IMIT < 0 || transfer.toY - TERRAIN_IMIT < 0 || transfer.toX + TERRAIN_IMIT > actor.world.terrain.size || transfer.toY + TERRAIN_IMIT > actor.world.terrain.size)
					return false;
				final Entity itemToDrag = actor.world.getEntity(transfer.itemId);
				// The location test uses the dragged item's own dna, so that entity must fit at
				// the target.
				if(!actor.world.isValidLocation(itemToDrag.dna, transfer.toX, transfer.toY, 0))
					return false;
				validateEntity(itemToDrag);
				result = doDragOnGround(itemToDrag, transfer.toX, transfer.toY);
			}else if(transfer.action == Transfer.Drop){ //drop: no destination container
				if(transfer.toX - TERRAIN_IMIT < 0 || transfer.toY - TERRAIN_IMIT < 0 || transfer.toX + TERRAIN_IMIT > actor.world.terrain.size || transfer.toY + TERRAIN_IMIT > actor.world.terrain.size)
					return false;
				// The source may be the actor's equipped backpack, which resolves to the actor
				// itself.
				final Entity entityToDropFrom = findEntityOrBackpack(transfer.fromId);
				// This location test uses the source entity's dna, not the dna of the dropped
				// item.
				if(!actor.world.terrain.isValidLocation(entityToDropFrom.dna, transfer.toX, transfer.toY, 0, true))
					return false;
				result = doDropOnTheGround(entityToDropFrom, transfer.itemId, transfer.toX, transfer.toY);
			}else if(transfer.action == Transfer.Pack){ //pack: the source is the item itself
				final Entity itemToPack = actor.world.getEntity(transfer.itemId);
				if(itemToPack == null || !itemToPack.isActive())
					return false;
				final Entity entityToPutOn = findEntityOrBackpack(transfer.toId);
				// The container item is looked up inside the destination entity's state by
				// toItemId; if none is found, the next line throws.
				final EntityData containerToStore = entityToPutOn.state.findItemById(transfer.toItemId);
				validateEntityData(containerToStore);
				result = doPackFromGround(entityToPutOn, itemToPack, containerToStore);
			}else if(transfer.action == Transfer.SendToBackpack){
				// SendToBackpack requires an active world entity as the source and allows the
				// backpack only as the destination; SendToStash below is the mirror case.
				final Entity entityToGetFrom = actor.world.getEntity(transfer.fromId);
				validateEntity(entityToGetFrom);
				final Entity entityToPutOn = findEntityOrBackpack(transfer.toId);
				final EntityData containerToStore = entityToPutOn.state.findItemById(transfer.toItemId);
				validateEntityData(containerToStore);
				result = doSendToBackpack(entityToGetFrom, transfer.itemId, entityToPutOn, containerToStore);
			}else if(transfer.action == Transfer.SendToStash){
				final Entity entityToGetFrom = findEntityOrBackpack(transfer.fromId);
				final Entity entityToPutOn = actor.world.getEntity(transfer.toId);
				validateEntity(entityToPutOn);
				final EntityData containerToStore = entityToPutOn.state.findItemById(transfer.toItemId);
				validateEntityData(containerToStore);
				result = doSendToStash(entityToGetFrom, transfer.itemId, entityToPutOn, containerToStore);
			}else{ 
				if(Log.verbose)
					Log.e(actor+" Invalid transfer action");
				return false;
			}
		}catch(final Exception e){
			if(Log.verbose)
				Log.e("Transfer error: "+actor, e);
			return false;
		} finally {
			try {
				if(actor.session!=null)
					actor.session.saveSession(false);
			} catch (final IOException e) {
				Log.e("actor " + actor + " " + actor.session + " failed to sync after transferring items.");
			}
		}

		return result;
	}

	/**
	 * Reach is measured to the source entity here, while doSendToStash measures it to the
	 * destination.
	 */
	private boolean doSendToBackpack(final Entity entityToGetFrom, final long itemId, final Entity entityToPutOn, final EntityData containerToStore) {
		boolean result;
		if(!actor.canReach(entityToGetFrom, actionRange)){
			actor.deny(Denial.CantReach);
			if(Log.verbose)
				Log.v(actor+" cannot reach (SendToBackpack) "+entityToGetFrom);
			result = false;
		}else{
			result = doTransferBetweenContainers(entityToGetFrom, itemId, entityToPutOn, containerToStore, Transfer.SendToBackpack);
		}
		
		return result;
	}
	
	private boolean doSendToStash(final Entity entityToGetFrom, final long itemId, final Entity entityToPutOn, final EntityData containerToStore) {
		boolean result;
		if(!actor.canReach(entityToPutOn, actionRange)){
			actor.deny(Denial.CantReach);
			if(Log.verbose)
				Log.v(actor+" cannot reach (SendToStash) "+entityToGetFrom);
			result = false;
		}else{
			result = doTransferBetweenContainers(entityToGetFrom, itemId, entityToPutOn, containerToStore, Transfer.SendToStash);
		}
		
		return result;
	}
	
	/**
	 * An id that is absent from the world but matches the actor's backpack id resolves to the
	 * actor, which holds the backpack; in every other case the entity must exist and be active, or
	 * an exception is thrown.
	 */
	private Entity findEntityOrBackpack(final long id) throws Exception{
		Entity entity;
		entity = actor.world.getEntity(id);
		if(entity == null && actor.backpack != null && actor.backpack.id == id){
			entity = actor;
		}else{
			validateEntity(entity);
		}
		return entity;
	}
	
	private void validateEntity(final Entity entity) throws Exception{
		if(entity == null || !entity.isActive())
			throw new Exception("Invalid entity: "+entity);
	}
	
	private void validateEntityData(final EntityData entityData) throws Exception{
		if(entityData == null)
			throw new Exception("Entity data not found");
	}
	
	/**
	 * Checks run in a fixed order and the first failure stops the pack: a backpack while one is
	 * already equipped, a non-packable item, reach, then weight.
	 */
	private boolean doPackFromGround(final Entity entityToPutOn, final Entity itemToPack, final EntityData containerToStore) {
		boolean result = false;
		if(itemToPack.dna.equip == EquipType.Backpack && actor.backpack != null){
			actor.react(Reaction.Denied);
			actor.deny(Denial.BackpackEquipped);
		}else if(!itemToPack.dna.isPackable()){
			actor.react(Reaction.Denied);
		}else if(!actor.canReach(itemToPack, actionRange)){
			actor.deny(Denial.CantReach);
			if(Log.verbose)
				Log.v(actor+" cannot reach (Pack) "+itemToPack);
		}else if(!canSupportWeight(entityToPutOn, transfer.amount, itemToPack.dna)){
			actor.react(Reaction.Denied);
			actor.deny(Denial.Overweight);
		}else{
			// The ground entity is deactivated in both branches; only a normal item has its state
			// attached to the container item, after which the destination container is marked
			// updated.
			itemToPack.setActive(false);
			
			//items flagged as premium credit are collected as credits instead of being stored:
			if((itemToPack.dna.flags & DnaFlagType.PremiumCredit) == DnaFlagType.PremiumCredit){
				collectAsPremiumCredit(1);
			}else{
				containerToStore.addChild(itemToPack.state);
				entityToPutOn.updateContainer(true);
			}
			
			// The objective trigger fires with a count of one, whatever transfer.amount holds.
			actor.trigger(ObjectiveTriggerType.Pack, itemToPack.dna, itemToPack, 1);
			
			if(Log.verbose)
				Log.v(actor+" packed "+itemToPack+" to "+entityToPutOn);
			
			result = true;
		}
		
		
		return result;
	}
	
	/**
	 * Drops up to transfer.amount items that share the first item's dna, after reach and access
	 * checks on the source.
	 */
	private boolean doDropOnTheGround(final Entity entityToDropFrom, final long itemToDropId, final float toX, final float toY) {
		boolean result;

		if(!actor.canReach(entityToDropFrom, actionRange)){
			actor.deny(Denial.CantReach);
			if(Log.verbose)
				Log.v(actor+" cannot reach (Drop) "+transfer.toX+":"+transfer.toY);
			result = false;
		}else if(!actor.access(entityToDropFrom)){
			if(Log.verbose)
				Log.v(actor+" cannot access (Drop) "+entityToDropFrom);
			result = false;
		}else{
			final EntityData firstItem = findFirstItem(entityToDropFrom, itemToDropId);
			if(firstItem == null){
				if(Log.verbose)
					Log.v(actor+" item "+itemToDropId+" not found in "+entityToDropFrom);
				result = false;
			}else if(firstItem.equippedAt == 1){
				actor.react(Reaction.Denied);
				result = false;
			}else{
				final Dna itemDna = DnaMap.get(firstItem.dnaId);
				
				// Dropping is allowed for moderators, in modifiable areas, or for items that have
				// the Pack action, are equippable or have creatorId 0; anything else on a fixed
				// area is refused with FixedArea.
				if(actor.isModerator() || actor.world.isModifiableArea(toX, toY) || ActionType.match(itemDna.actions, ActionType.Pack) || itemDna.equip != EquipType.None || firstItem.creatorId == 0L){
					final List<EntityData> items = getAndRemoveItemsFromContainer(entityToDropFrom, transfer.amount, itemToDropId);
					for(final EntityData itemToTransfer : items){
						// With more than one requested item, each lands at a random offset of up
						// to half a unit per axis, e.g. a target of (100, 200) places items
						// anywhere in 99.5..100.5 by 199.5..200.5, so the drop does not stack
						// every item on one point.
						if(transfer.amount > 1){ 
							actor.world.drop(itemToTransfer, toX+MathUtils.random(-0.5f, 0.5f), toY+MathUtils.random(-0.5f, 0.5f), itemToTransfer.rotation);
						}else{
							actor.world.drop(itemToTransfer, toX, toY, itemToTransfer.rotation);
						}
					}
					
					// The trigger count is the number actually removed, which can be lower than
					// transfer.amount when the container holds fewer matches.
					actor.trigger(ObjectiveTriggerType.Drop, itemDna, items.size());
					
					actor.react(Reaction.Transfer);
					result = true;
				}else{
					actor.deny(Denial.FixedArea);
					if(Log.verbose)
						Log.e(actor+" cannot drop "+firstItem+" on fixed area "+toX+":"+toY);
					result = false;
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Shared by both container directions; action only decides whether the Pack objective fires.
	 * Returns false with no reaction when the actor lacks access or the item is missing.
	 */
	private boolean doTransferBetweenContainers(final Entity entityToGetFrom, final long itemId, final Entity entityToPutOn, final EntityData containerToStore, final byte action) {
		boolean result = false;
		if(actor.access(entityToGetFrom)){
			final EntityData firstItemFound = findFirstItem(entityToGetFrom, itemId);
			if(firstItemFound == null){
				if(Log.verbose)
					Log.v(actor+" item "+itemId+" not found in "+entityToGetFrom);
			}else{
				final Dna itemDna = DnaMap.get(firstItemFound.dnaId);
				if(!itemDna.isPackable()){
					actor.react(Reaction.Denied);
				}else if(!canSupportWeight(entityToPutOn, transfer.amount, itemDna)){
					actor.react(Reaction.Denied);
					actor.deny(Denial.Overweight);
				}else{
					final List<EntityData> items = getAndRemoveItemsFromContainer(entityToGetFrom, transfer.amount, itemId);
					
					//items flagged as premium credit are collected as credits instead of being stored:
					if((itemDna.flags & DnaFlagType.PremiumCredit) == DnaFlagType.PremiumCredit){
						collectAsPremiumCredit(items.size());
					}else{
						// A private container holds nothing itself: items go into the actor's own
						// stash, and the refreshed stash is sent to the actor.
						if(entityToPutOn.dna.container == ContainerType.Private){
							for(final EntityData itemToTransfer : items){
								actor.state.addToStash(itemToTransfer);
							}
							entityToPutOn.updateContainer(true);
							actor.sendStash(entityToPutOn);
							
							if(Log.verbose)
								Log.v(actor+" stashed "+items.size()+" items from "+entityToGetFrom+" to "+entityToPutOn);
						}else{
							for(final EntityData itemToTransfer : items){
								containerToStore.addChild(itemToTransfer);
							}
							entityToPutOn.updateContainer(true);
							if(Log.verbose)
								Log.v(actor+" transferred "+items.size()+" items from "+entityToGetFrom+" to "+entityToPutOn);
						}
					}

					actor.react(Reaction.Transfer);
					
					if(action == Transfer.SendToBackpack){
						actor.trigger(ObjectiveTriggerType.Pack, itemDna, items.size());
					}
					
					result = true;
				}
				
				
			}
		}
		
		return result;
	}
	
	/**
	 * Does nothing without a session. Credits are added to the session state, the client is
	 * notified, and an analytics event is sent only when the server runs the game server
	 * configuration.
	 */
	private void collectAsPremiumCredit(final int creditAmount){
		if(actor.session!=null){
			actor.session.getState().credits.earnPremiumCredits(creditAmount);
			
			actor.session.sendNotification("PremiumCreditEarned", Integer.toString(creditAmount));
			
			//register event on analytics:
			if(S.serverConfiguration == ServerConfiguration.GameServerConfiguration){
				actor.session.send((byte) 42, new AnalyticsEvent("GP.Earn", "currencyType", CreditEnums.CurrencyType.PremiumCurrency, "amount", creditAmount, "action", "transfer"));
			}
		}
	}
	
	/**
	 * Only markers or entities with the Drag action qualify; anything else returns false with no
	 * denial. Moderators skip every permission check below.
	 */
	private boolean doDragOnGround(final Entity itemToDrag, final float toX, final float toY) {
		boolean result = false;
		
		
		if(itemToDrag.state.isMarker() || ActionType.match(itemToDrag.dna.actions, ActionType.Drag)){ //only markers and items with the matching action flag can be dragged
			
			if(!actor.isModerator()){
				// Markers need only a modifiable target area; other entities also need modify
				// permission and ownership, which any private channel grants, and outside private
				// channels the actor's view range must cover both their current spot and the
				// target.
				if(itemToDrag.state.isMarker()){
					if(!actor.world.isModifiableArea(toX, toY)){
						actor.deny(Denial.CantDrag);
						if(Log.verbose)
							Log.e(actor+" cannot drag "+itemToDrag+" fixed area");
						return result;
					}
				}else{ 
					if(!actor.world.isModifiableArea(toX, toY)){
						actor.deny(Denial.CantDrag);
						if(Log.verbose)
							Log.e(actor+" cannot drag "+itemToDrag+" fixed area");
						return result;
					}
					if(!actor.canModify(itemToDrag)){
						actor.deny(Denial.CantDrag);
						if(Log.verbose)
							Log.v(actor+" cannot drag "+itemToDrag+" - cant modify");
						return result;
					}
					final boolean hasOwnership = actor.world.channelState.isPrivate() || actor.state.hasOwnership(itemToDrag.state);
					if(!hasOwnership){
						actor.deny(Denial.CantDrag);
						if(Log.verbose)
							Log.v(actor+" cannot drag "+itemToDrag+" - no ownership");
						return result;
					}
					
					if(!actor.world.channelState.isPrivate()){ //reach checks are skipped in private channels
						if(!actor.canReach(itemToDrag.pos.x, itemToDrag.pos.y, itemToDrag, actor.dna.viewRange)){
							actor.deny(Denial.CantReach);
							if(Log.verbose)
								Log.v(actor+" cannot reach item to drag"+toX+":"+toY);
							return result;
						}
						if(!actor.canReach(toX, toY, itemToDrag, actor.dna.viewRange)){
							actor.deny(Denial.CantReach);
							if(Log.verbose)
								Log.v(actor+" cannot reach drop destination"+toX+":"+toY);
							return result;
						}
					}
				}
				
			}
			
			final float fromX = itemToDrag.pos.x;
			final float fromY = itemToDrag.pos.y;
			// Manhattan distance decides whether the drag counts toward objectives: a move from
			// (10, 10) to (10.5, 10.4) totals 0.9 and fires no trigger, yet the position is still
			// updated.
			if(Math.abs(fromX - toX) + Math.abs(fromY - toY) > 1){ //only count drags that actually moved the item
				actor.trigger(ObjectiveTriggerType.Drag, itemToDrag.dna, 1);
			}
			actor.world.setPosition(itemToDrag, toX, toY);
			actor.react(Reaction.Transfer);
			// The Transfer reaction is also sent directly to the actor's own session.
			if(actor.session!=null)
				actor.session.send((byte) 19, new Reaction(actor.id, Reaction.Transfer));
			
			// Each drag costs the actor's energyCost, and energy is clamped at zero rather than
			// going negative; setLifeStateModified flags the change.
			actor.state.energy -= actor.dna.energyCost;
			if(actor.state.energy < 0){
				actor.state.energy = 0; 
			}
			
			actor.state.setLifeStateModified();
			
			result = true;
		}
			
		return result;
	}
	
	/**
	 * All work is done in onStart; this reports false on every update.
	 */
	@Override
	public boolean onUpdate(float dt, boolean inRange) {
		return false;
	}
	
	@Override
	public void onDispose() {
	}

	/**
	 * Private containers are searched in the actor's stash, so each actor sees its own contents
	 * there; other containers are searched in their own state.
	 */
	private EntityData findFirstItem(final Entity container, final long firstItemId){
		return (container.dna.container == ContainerType.Private) ? actor.state.findStashItemById(firstItemId) : container.state.findItemById(firstItemId);
	}
	
	/**
	 * Removes the item with firstItemId, then up to amount - 1 more items with the same dna id,
	 * stopping at the first miss; e.g. amount 3 with only one extra match returns two items. An
	 * amount of 0 or less still removes the first item, and an unknown first id returns an empty
	 * list without touching the container.
	 */
	private List<EntityData> getAndRemoveItemsFromContainer(final Entity container, int amount, final long firstItemId){
		final ArrayList<EntityData> collectedItems = new ArrayList<EntityData>();
		
		EntityData firstItemFound;
		if(container.dna.container == ContainerType.Private){
			firstItemFound = actor.state.findStashItemById(firstItemId);
			if(firstItemFound == null)
				return collectedItems;
			collectedItems.add(firstItemFound);
			actor.state.removeFromStash(firstItemFound.id);
		}else{
			firstItemFound = container.state.findItemById(firstItemId);
			if(firstItemFound == null)
				return collectedItems;
			container.state.removeChild(firstItemFound.id);
			collectedItems.add(firstItemFound);
		}
		 
		amount -= 1;
		
		if(container.dna.container == ContainerType.Private){
			for(int i = 0; i<amount; i++){
				final EntityData itemFound = actor.state.findStashItemByDnaId(firstItemFound.dnaId);
				if(itemFound!=null){
					actor.state.removeFromStash(itemFound.id);
					collectedItems.add(itemFound);
				}else{
					if(Log.verbose)
						Log.v(actor+" item dna "+(int) firstItemFound.dnaId+" not found in stash "+container);
					break;
				}
			}
			// The stash is sent once, after all removals; every source container is then marked
			// updated with false.
			actor.sendStash(container);
		}else{
			for(int i = 0; i<amount; i++){
				final EntityData itemFound = container.state.findItemByDnaId(firstItemFound.dnaId);
				if(itemFound!=null){
					container.state.removeChild(itemFound.id);
					collectedItems.add(itemFound);
				}else{
					break;
				}
			}
		}
		container.updateContainer(false);
		
		return collectedItems;
	}
	
	/**
	 * Premium credit items always pass. Private containers are weighed against the actor's stash
	 * with the container's maxWeight; other containers use the entity's own weight check for the
	 * requested amount.
	 */
	private boolean canSupportWeight(final Entity entityToPutOn, final byte amount, final Dna itemDna){
		boolean result = true;
		
		//items flagged as premium credit carry no weight:
		if((itemDna.flags & DnaFlagType.PremiumCredit) != DnaFlagType.PremiumCredit){
			if(entityToPutOn.dna.container == ContainerType.Private){
				if(!actor.state.canSupportWeightInStash(itemDna, amount, entityToPutOn.dna.maxWeight)){
					if(Log.verbose)
						Log.e(actor+" private container overweight");
					result = false;
				}
			}else if(!entityToPutOn.canSupportWeight(itemDna, amount)){
				if(Log.verbose)
					Log.e(actor+" container overweight");
				result = false;
			}
		}
		
		return result;
	}
}
