/*
 * Shows one equip suggestion as a small round button with an energy gauge, the item icon and a
 * class badge pinned to the icon's top-right corner. refresh redraws these from the bound
 * suggestion, dimming worn items and filling the gauge from stored energy. A tap sends an Equip
 * request that puts the stack's first entity on the player, in the slot the suggestion hud
 * reports, then animates the item toward a hand button and closes the hud.
 */
package fabrica.game.hud.equip;

import fabrica.C;
import fabrica.api.action.Equip;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressCircle;
import fabrica.game.hud.action.CombatActionButton;

public class EquipSuggestionButton extends UICollectionViewItemButton<EquipSuggestion>
{
	private UIProgressCircle energyGauge;
	private UIIcon icon;
	private UIIcon badge;
	
	
	public EquipSuggestionButton(float size)
	{
		super(Assets.hud.buttonRadialSmallUp, Assets.hud.buttonRadialSmallDown);
		
		setSize(size, size);
		
		energyGauge = new UIProgressCircle(Assets.hud.progressEnergy);
		energyGauge.padding = 4;
		add(energyGauge);
		
		icon = add(new UIIcon());
		icon.margin(10);
		
		badge = new UIIcon();
		badge.setSize(25, 25);
		badge.x.right(5);
		badge.y.top(5);
		icon.add(badge);
		
		// Equips the first entity of the stack into the slot the hud was opened for. The item is
		// marked as carried when its actions include the Throw flag.
		listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer)
			{
				Equip req = new Equip();
				req.parentId = item.itemState.ownerId;
				req.itemId = item.itemState.firstEntityId;
				req.toId = C.context.player.id;
				req.carry = ActionType.match(item.itemDna.actions, ActionType.Throw);
				// The slot is read here, before close() below, because close() resets the hud's
				// slot to 0.
				req.toSlot = C.gameHud.getEquipSuggestionHud().getSlotToEquip();
				C.session.send((byte) 38, req);
				
				// Slot 6 animates toward the left hand button; any other slot goes to the right
				// hand button.
				CombatActionButton destinationBtn = (req.toSlot == 6 ? C.gameHud.getCombatActionsHud().getLeftHandButton() : C.gameHud.getCombatActionsHud().getRightHandButton());
				C.game.showTransferAnimation(item.itemDna, EquipSuggestionButton.this, destinationBtn);
				
				// Close suggestions
				C.gameHud.getEquipSuggestionHud().close();
			}
		};
	}

	@Override
	public void refresh()
	{
		// Update icon image
		icon.drawable = Assets.icons.findByDna(item.itemDna);
		
		// Update badge image
		badge.drawable = Assets.icons.findClassBadge(item.itemState);
		badge.visible = badge.drawable != null;
		
		// Apply poor quality, destroyed colors
		float qualityFactor = item.itemState.quality;
		if (qualityFactor < 1 && item.itemDna.repairPrice > 0)
		{
			// Worn items fade linearly from 255 toward 100 grey: quality 0.5 gives (int) 77.5 +
			// 100 = 177, and zero or negative quality drops to 25. Only items with a repair price
			// are tinted.
			int quality = (int) (155 * qualityFactor) + 100;
			if (qualityFactor <= 0)
			{
				quality = 25;
			}
			icon.color(quality, quality, quality);
		}
		else
		{
			icon.color(255, 255, 255);
		}
		
		// Update energy gauge
		float energyRatio = (float)item.itemState.energy / item.itemDna.energy;
		energyGauge.visible = (energyRatio > 0 && item.isEnergyHolder());
		// The gauge position is inverted: 30 of 120 energy gives a ratio of 0.25 and a position of
		// 0.75.
		energyGauge.position = 1 - energyRatio;
	}
}
