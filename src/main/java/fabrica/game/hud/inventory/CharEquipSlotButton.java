/*
 * Draws one character equip slot in the equip hud and handles taps, drops and drags on it. refresh
 * picks a slot image from the slot number and shows the item's icon, class badge, quality tint and
 * energy bar. While the hud's entity is a player zombie, it fades and disables items without the
 * Cure action. Tapping an equipped item sends an Act Strip request, dropping an equippable or
 * throwable item sends an Equip request, and dragging an occupied slot starts a game drag.
 */
package fabrica.game.hud.inventory;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.action.Equip;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressBar;
import fabrica.game.hud.Dragging;
import fabrica.game.hud.player.EquipHud;

public class CharEquipSlotButton extends UICollectionViewItemButton<CharEquipSlot>
{
	private EquipHud equipHud;
	private UIImage slotIcon;
	private UIProgressBar energyProgressBar;
	private final UIIcon icon;
	private final UIIcon badge;
	
	
	public CharEquipSlotButton(EquipHud equipHud)
	{
		super(Assets.hud.slot, Assets.hud.slotHighlightDown);
		
		this.equipHud = equipHud;
		
		slotIcon = new UIImage();
		slotIcon.x.center();
		add(slotIcon);
		
		energyProgressBar = new UIProgressBar(Assets.hud.progressBarSmallBack, Assets.hud.progressBarSmallFront);
		energyProgressBar.height.set(30);
		energyProgressBar.padding = 1;
		energyProgressBar.margin(8);
		energyProgressBar.foregroundColor.set(.25f, .5f, 1, 1);
		add(energyProgressBar);
		
		icon = add(new UIIcon());
		
		badge = new UIIcon();
		badge.setSize(25, 25);
		badge.x.right(5);
		badge.y.top(5);
		icon.add(badge);
		
		listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer)
			{
				// Only an occupied slot whose item is marked as equipped sends the strip request;
				// taps on empty slots do nothing.
				if (item.itemState != null && item.itemState.equippedAt != 0)
				{
					Act mreq = new Act(item.itemState.firstEntityId, item.itemState.ownerId, Act.Strip);
					C.session.send((byte) 15, mreq);
				}
			}

			@Override
			public void onDrop(UIControl draggable, float x, float y, int pointer)
			{
				if (draggable instanceof Dragging)
				{
					Dragging dragging = (Dragging) draggable;
					Object content = dragging.content;
					if (content instanceof ItemState)
					{
						ItemState droppingItem = (ItemState) content;
						Dna dna = DnaMap.get(droppingItem.dnaId);
						// Only drags started with event 14 or 38 are handled; other drop events
						// are ignored.
						if (dragging.event == 14 || dragging.event == 38)
						{
							// Allow equippable items to be dropped
							if (droppingItem.equippedAt != item.slot
									&& (dna.equip != EquipType.None || ActionType.match(dna.actions, ActionType.Throw)))
							{
								Equip req = new Equip();
								req.parentId = droppingItem.ownerId;
								req.itemId = droppingItem.firstEntityId;
								req.toId = C.context.player.id;
								// An item with no equip type got past the check above only through
								// its Throw action, so it is sent as carried.
								req.carry = dna.equip == EquipType.None;
								// The target slot is set only when dropping on slot 5 or 6; for
								// other slots toSlot keeps the Equip object's default.
								if (item.slot == 5 || item.slot == 6) req.toSlot = item.slot;
								C.session.send((byte) 38, req);
							}
						}
					}
				}
			}
		};
	}
	
	@Override
	public void refresh()
	{
		opacity = 1;
		// Only slots 5 and 6 accept drops.
		allowDrop = (item.slot == 5 || item.slot == 6);
		
		if (item.slot == 5)
		{
			slotIcon.drawable = Assets.hud.slotEquipHand;
			slotIcon.width.value = -1;
		}
		else if (item.slot == 6)
		{
			slotIcon.drawable = Assets.hud.slotEquipHand;
		}
		else if (item.slot == 4)
		{
			slotIcon.drawable = Assets.hud.slotEquipHead;
		}
		else if (item.slot == 3)
		{
			slotIcon.drawable = Assets.hud.slotEquipBody;
		}
		else if (item.slot == 2)
		{
			slotIcon.drawable = Assets.hud.slotEquipLegs;
		}
		else
		{
			slotIcon.drawable = null;
			// Any slot number without an image is drawn at half opacity.
			opacity = .5f;
		}
		slotIcon.opacity = 1;
		
		// Empty
		if (item.itemState == null)
		{
			enabled = true;
			icon.visible = false;
			badge.visible = false;
			energyProgressBar.visible = false;
		}
		
		// Not empty
		else
		{
			enabled = true;
			// The slot image is dimmed under an item so that the item icon stands out.
			slotIcon.opacity = .25f;
			
			ItemState itemState = item.itemState;
			
			// Icon
			icon.drawable = Assets.icons.findByDna(item.itemDna);
			icon.visible = true;
			
			// Update badge image
			badge.drawable = Assets.icons.findClassBadge(item.itemState);
			badge.visible = badge.drawable != null;
			
			// Apply poor quality, destroyed colors
			float qualityFactor = itemState.quality;
			// Unlike the suggestion button, the tint applies to any item with an equip type. For
			// example, quality 0.2 gives (int) 31 + 100 = 131 grey, and zero quality gives 25.
			if (qualityFactor < 1 && item.itemDna.equip != EquipType.None)
			{
				int quality = (int) (155 * qualityFactor) + 100;
				if (qualityFactor <= 0) quality = 25;
				icon.color(quality, quality, quality);
			}
			else
			{
				icon.color(255, 255, 255);
			}
			
			// If player is zombie
			if (equipHud.getEntity().isPlayerZombie())
			{
				// This overrides the opacity and enabled values set earlier, so only items with
				// the Cure action stay usable on a zombie.
				if (ActionType.match(item.itemDna.actions, ActionType.Cure))
				{
					opacity = 1;
					enabled = true;
				}
				else
				{
					opacity = .2f;
					enabled = false;
				}
			}
			else
			{
				opacity = 1;
				enabled = true;
			}
			
			// Update energy gauge
			energyProgressBar.visible = item.isEnergyHolder();
			if (energyProgressBar.visible)
			{
				// The bar is not inverted: 45 of 60 energy fills it to 0.75.
				energyProgressBar.position = (float)item.itemState.energy / item.itemDna.energy;
			}
		}
		
		invalidate();
		
		// The quest highlight is applied last, after all other visual state has been set.
		C.quests.applyHightlightEffect(this);
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		// A drag starts only once per gesture, only from an occupied slot that holds focus, and
		// only while the pointer is still inside the slot.
		if (item.itemState != null && focused == this && dragging == null && hit(screenX, screenY))
		{
			if (C.game != null)
			{
				dragging = C.game.dragging;
				// The drag uses event 38, one of the two events onDrop accepts. The event is
				// consumed even when C.game is null.
				C.game.dragging.start(item.itemDna, (byte) 38, 1, item.itemState, pointer, true);
			}
			
			return true;
		}
		else
		{
			return super.touchDragged(screenX, screenY, pointer);
		}
	}
}
