/*
 * Sends craft requests for a recipe shown in the craft panel. Each call to doExecute adds one unit
 * to a shared Craft message. Recipes with a morph crafter are sent at once, rate-limited by
 * FloodManager. All other recipes are batched by a background thread that sends once clicks stop,
 * then clears the batch. The craft, waiting and thread fields are shared between the UI caller and
 * that thread.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Craft;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;
import fabrica.game.hud.craft.RecipeItem;
import fabrica.utils.Log;

/**
 * Orders player to craft a recipe in inventory.
 */
public class CraftItemAction extends ItemAction implements Runnable {

	/**
	 * Reused for every request. Its amount is the count pending in the current batch and is reset
	 * to 0 after each send.
	 */
	Craft craft = new Craft();
	private UIControl sender = null;
	private ItemState itemState = null;
	private RecipeItem recipeItem;

	private Thread thread;
	/**
	 * Counts 200 ms ticks left before the worker sends. Each click sets it back to 3, so a batch
	 * goes out about 600 ms after the last click.
	 */
	private int waiting;

	@Override
	protected Drawable getIcon(LocalEntity entity, ItemState itemState) {

		Drawable icon;
		if (entity == C.context.player) {
			// The item state must be a RecipeItem; any other ItemState throws ClassCastException
			// here and in doExecute. A Drop mode gets the drop icon, and every other mode gets the
			// craft icon.
			RecipeItem.CraftingMode mode = ((RecipeItem) itemState).craftingMode;
			icon = (mode == RecipeItem.CraftingMode.Drop) ? Assets.hud.iconActionDrop
					: (mode == RecipeItem.CraftingMode.Morph) ? Assets.hud.iconActionCraft
							: Assets.hud.iconActionCraft;
		} else {
			icon = null;
		}
		return icon;
	}

	/**
	 * Crafts the recipe. Ordinary crafts accumulate up to 100 before being sent;
	 * premium and morph crafts are sent one at a time.
	 */
	@Override
	protected void doExecute(UIControl sender, LocalEntity actor, ItemState itemState, int amount) {
		this.sender = sender;
		this.itemState = itemState;
		recipeItem = (RecipeItem) itemState;
		
		// Once 100 units are pending, further clicks are ignored until the batch is sent and
		// amount returns to 0.
		if (craft.amount < 100) {
			
			// Premium credit applies only when the recipe item has no amount left and the recipe
			// has a premium price.
			craft.usePremiumCredit = recipeItem.amount <= 0 && recipeItem.recipe.premiumPrice > 0;
			
			if (craft.usePremiumCredit) {
				if (craft.amount > 0) {
					// Only one premium craft at a time
					return;
				}
				craft.amount = 1;
				
				// For example, with premiumPrice 5 and 4 credits, the craft is not queued or sent.
				if (C.premiumCredits.getValue() < craft.amount * recipeItem.recipe.premiumPrice) {
					return; // fail-fast
				}
			} else {
				if (itemState.amount <= 0) return;
				// Each ordinary click moves one unit from the item's shown amount into the pending
				// batch.
				--itemState.amount;
				++craft.amount;
			}
			
			// Mirrors the pending count on the recipe item, narrowed to a short.
			recipeItem.craftingAmount = (short) craft.amount;
			craft.recipeDnaId = itemState.dnaId;
			craft.crafterId = itemState.ownerId;
			craft.recipeIndex = recipeItem.recipeIndex;
			craft.toId = C.context.player.id;
		
			if (recipeItem.recipe.morphCrafter) {
				// Instant action. No timeout.
				
				waiting = 0;
				if (! FloodManager.allowed(3, 3000L)) {
					// Do not flood under 3s
					craft.amount = 0;
					
				} else {
					if (C.session != null) {
						if (Log.verbose) Log.v("Crafting (morph crafter) DnaId=" + craft.recipeDnaId);
						// A morph craft is always sent as a single unit, whatever was pending.
						craft.amount = 1;
						C.session.send((byte) 16, craft);
						
						// Tracking
						AnalyticsManager.event("A.CraftItemAction", 200, "morph", recipeItem.crafterDna.name,
								"dna", recipeItem.dna.name,
								"worldTime", C.context.environment.getWorldTimeOfTheDay());	
					}
					craft.amount = 0;					
				}				
			} else {
				// Create accumulation delay 
				waiting = 3;
				// Only one worker runs at a time; later clicks just refresh waiting, which extends
				// the same batch.
				if (thread == null) {
					thread = new Thread(this);
					thread.start();
				}
			}
		}
	}

	/**
	 * Left empty because run records the analytics event after the batch is sent.
	 */
	@Override
	protected void trackEvent(LocalEntity actor, ItemState itemState, int amount) {
		// See thread
	}

	@Override
	public void run() {
		// Delay action
		while (waiting > 0) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				
			}
			--waiting;	
		}
		
		if (C.session != null) {
			if (Log.verbose) Log.v("Crafting " + craft.amount + " DnaId=" + craft.recipeDnaId);		
			C.session.send((byte) 16, craft);

			// The transfer animation runs only when doExecute has stored both the item state and
			// the sending control.
			if (itemState != null && sender != null) { 
    			C.game.showTransferAnimation(
    					DnaMap.get(itemState.dnaId), 
    					sender, C.gameHud.getVisibleBackpackUI());
    		}

			// Tracking
			AnalyticsManager.event("A.CraftItemAction", 200, "dna", recipeItem.dna.name, 
					"on", recipeItem.crafterDna.name, 
					"amount", recipeItem.craftingAmount,
					"worldTime", C.context.environment.getWorldTimeOfTheDay());
		}
		
		// Clearing thread lets the next click start a new worker for a fresh batch.
		craft.amount = 0;
		thread = null;
	}
}
