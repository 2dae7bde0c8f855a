/*
 * Offers a one-tap use of the best carried healing or energy consumable whenever the player's
 * health or energy is at or below half. Each second, act calls refresh. Refresh scans the
 * container through findHealers and picks the item to show. When nothing suitable is carried, it
 * hides the button and asks the purchase suggestion HUD to offer the cheapest buyable consumable,
 * which prepareDnasToBuy finds once in the constructor. Tapping sends a consume action and starts
 * the shared heal recharge. Act mirrors that recharge into the cooldown ring and the allowed flag.
 */
package fabrica.game.hud.player;

import com.badlogic.gdx.math.MathUtils;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Act;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressCircle;
import fabrica.game.LocalEntity;
import fabrica.game.hud.suggestion.PurchaseSuggestionHud;

public class QuickActionButton extends UIButton {

	/**
	 * Seconds since the last refresh; it also drives the icon pulse.
	 */
	private float timer;
	private ItemState selectedItem;
	private ItemState healthItem;
	private ItemState energyItem;
	private UIIcon icon;
	private Dna healthDnaFound;
	private Dna energyDnaFound;
	private UIImage bgImage;
	private final UIProgressCircle coolDownProgress;
	/**
	 * Set by act only when no cooldown is showing, and cleared after a tap so a second tap cannot
	 * fire before the next act.
	 */
	private boolean allowed;

	public QuickActionButton () {
		super(Assets.hud.buttonSelectionListUp, Assets.hud.buttonSelectionListDown);
		
		setSize(100, 100);
		icon = add(new UIIcon());
		coolDownProgress = new UIProgressCircle(Assets.hud.progressCooldown);
		coolDownProgress.margin(5);
		coolDownProgress.visible = false;
		coolDownProgress.opacity = 0.9f;
		
		add(coolDownProgress);
        
		listener = new UIListener() {

			@Override
			public void onTap (UIControl sender, float x, float y, int pointer) {
				// A tap does nothing unless an item is selected, act has allowed it, and the
				// recharge has finished.
				if(allowed && selectedItem != null && coolDownProgress.position <= 0){
					AnalyticsManager.event("UIC.Quick.Action", 300);
					C.session.send((byte) 15, new Act(selectedItem.firstEntityId, selectedItem.ownerId, Act.Consume));
					allowed = false;
					Dna consumableDna = DnaMap.get(selectedItem.dnaId);
					// The consumed item's rate starts the shared recharge that act reads back as
					// cooldown progress.
					C.context.rechargingSlots.rechargeHeal(consumableDna.rate);
				}
			}
		};
		
		prepareDnasToBuy();
			
	}

	public void refresh () {
		findHealers(C.context.player);
		// Percent of the dna base value. For example, health 40 against a base of 100 is 40%,
		// which is at or below 50, so health is needed.
		boolean needsHealth = C.context.player.state.health * 100f / C.context.player.dna.health <= 50f;
		boolean needsEnergy =  C.context.player.state.energy * 100f / C.context.player.dna.energy <= 50f;

		// Health wins when both stats are low and a health item is carried.
		if (needsHealth && healthItem != null) {
			selectedItem = healthItem;
		} else if (needsEnergy) {
			selectedItem = energyItem;
		} else {
			selectedItem = null;
		}
		
		PurchaseSuggestionHud purchaseSuggestionHud = C.gameHud.getPurchaseSuggestionHud();
		if (selectedItem == null) {
			icon.opacity = 1;
			icon.visible = false;
			allowed = false;
			this.visible = false;
			
			// The suggestion is made only for a stat that is low and has no carried item, with
			// health checked first.
			if (needsHealth && healthItem == null && healthDnaFound != null) {
				purchaseSuggestionHud.suggest (healthDnaFound.id);
			} else if (needsEnergy && energyItem == null && energyDnaFound != null) {
				purchaseSuggestionHud.suggest (energyDnaFound.id);
			}
		} else {
			Dna dna = DnaMap.get(selectedItem.dnaId);
			icon.visible = true;
			icon.drawable = Assets.icons.findByDna(dna);
			this.visible = true;
			purchaseSuggestionHud.visible = false;
		}
	}

	private void findHealers (LocalEntity player) {
		// Reset each scan, so items that are gone are no longer selected.
		healthItem = null;
		energyItem = null;
		short maxHealthHeal = 0;
		short maxEnergyHeal = 0;
		for (int i = 0; i < player.containerState.size; i++) {
			ItemState item = player.containerState.items[i];
			Dna dna = DnaMap.get(item.dnaId);

			if (ActionType.match(dna.actions, ActionType.Consume)) {
				// An item with a consumer group counts only if the player's group matches; an item
				// without one counts for anyone.
				if (dna.consumedBy > 0){
					if (Group.match(player.dna.group, dna.consumedBy)) {
						// The strict comparison keeps the first item found when heals tie, and one
						// item can win both the health and the energy slot.
						if (dna.healthHeal > 0 && dna.healthHeal > maxHealthHeal) {
							maxHealthHeal = dna.healthHeal;
							healthItem = item;
						}
						if (dna.energyHeal > 0 && dna.energyHeal > maxEnergyHeal) {
							maxEnergyHeal = dna.energyHeal;
							energyItem = item;
						}
					}
				} else {
					if (dna.healthHeal > maxHealthHeal) {
						maxHealthHeal = dna.healthHeal;
						healthItem = item;
					}
					if (dna.energyHeal > maxEnergyHeal) {
						maxEnergyHeal = dna.energyHeal;
						energyItem = item;
					}
				}
			}
		}
	}
	
	private void prepareDnasToBuy() {
		if (healthDnaFound == null){
			// Starting at Integer.MAX_VALUE, the strict comparison keeps the cheapest match, and
			// the first one listed on ties.
			long price = Integer.MAX_VALUE;
			for (Dna dna : DnaMap.listAll()) {
				if (dna.healthHeal > 0 && ActionType.match(dna.actions, ActionType.Consume) && canBeBought(dna) && dna.price < price) {
					healthDnaFound = dna;
					price = dna.price;
				}
			}
		}
		if (energyDnaFound == null) {
			long price = Integer.MAX_VALUE;
			for (Dna dna : DnaMap.listAll()) {
				if (dna.energyHeal > 0 && ActionType.match(dna.actions, ActionType.Consume) && canBeBought(dna) && dna.price < price) {
					energyDnaFound = dna;
					price = dna.price;
				}
			}
		}
	}
	
	private boolean canBeBought(Dna dna) {
		// True at the first price tag with seller id 0; an empty tag array gives false.
		for (int i = 0; i < dna.priceTags.length; i++) {
			if (dna.priceTags[i].sellerDnaId == 0){
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void act (float dt) {
		boolean canAct = true;
		timer += dt;
		if (selectedItem != null) {
			// The sine swings the opacity between 0 and 1 while an item is offered.
			icon.opacity = 0.5f + 0.5f * MathUtils.sin(timer * 10);
		}
		if (timer >= 1) {
			refresh();
			timer = 0;
		}
		
		coolDownProgress.position = C.context.rechargingSlots.getHealProgress();
		coolDownProgress.visible = coolDownProgress.position > 0;
		// canAct is true here, so allowed is true exactly when no cooldown is showing.
		allowed = coolDownProgress.visible ? false : canAct;
	}
}
