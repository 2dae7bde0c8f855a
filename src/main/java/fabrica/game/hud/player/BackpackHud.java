package fabrica.game.hud.player;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.action.Transfer;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.action.ApplyItemAction;
import fabrica.game.action.ConsumeItemAction;
import fabrica.game.action.DropItemAction;
import fabrica.game.action.EquipItemAction;
import fabrica.game.action.ItemAction;
import fabrica.game.action.SellItemAction;
import fabrica.game.action.TransferToStashItemAction;
import fabrica.game.hud.Dragging;
import fabrica.game.hud.inventory.ContainerHud;
import fabrica.game.hud.inventory.ItemActionButton;
import fabrica.game.hud.shop.model.BuyableItem;
import fabrica.i18n.Translate;

import java.util.ArrayList;

/**
 * Container for the player's backpack and its contents.
 */
public class BackpackHud extends UIGroup {
	/**
	 * {@link ContainerHud} displaying the backpack's content.
	 */
	private ContainerHud containerHud;

	/**
	 * Target of the animation played whenever an item is moved to the backpack.
	 */
	private UIGroup transferAnimationTarget;

	/**
	 * Button displaying the current {@link ItemAction}.
	 */
	private ItemActionButton itemActionButton;

	/**
	 * Instantiates and sets up the backpack and its contents HUD.
	 */
	public BackpackHud() {
		// Lets drops land on this group; the listener at the end of the constructor handles them.
		allowDrop = true;

		// small component to highlight transfer target
		transferAnimationTarget = add(new UIGroup());
		transferAnimationTarget.setSize(100, 100);
		transferAnimationTarget.x.center();
		transferAnimationTarget.y.center();

		// configure available item actions
		ArrayList<ItemAction> actions = new ArrayList<ItemAction>();
		actions.add(new TransferToStashItemAction());
		actions.add(new SellItemAction());
		actions.add(new ConsumeItemAction());
		actions.add(new ApplyItemAction());
		actions.add(new EquipItemAction());
		actions.add(new DropItemAction());

		// button to indicate the current item action
		itemActionButton = new ItemActionButton();
		itemActionButton.height.set(75);
		// The button and the no-action panel share the same 75-high strip at the bottom. Both are
		// passed to containerHud below.
		itemActionButton.y.bottom(0);
		itemActionButton.marginRight = 20;
		add(itemActionButton);

		// make sure something is displayed in case no item action is available
		UIImage noActionPanel = new UIImage();
		noActionPanel.height.set(75);
		noActionPanel.y.bottom(0);
		noActionPanel.add(new UILabel(Translate.translate("Hud.Action.None"), Assets.font.light, true));
		add(noActionPanel);

		containerHud = add(new ContainerHud(actions));
		// Keeps the item grid above the 75-high action strip.
		containerHud.marginBottom = 85.0F;
		containerHud.setItemActionButton(itemActionButton);
		containerHud.setNoActionPanel(noActionPanel);

		listener = new UIListener() {
			@Override
			public void onDrop(UIControl draggable, float x, float y, int pointer) {
				if (draggable instanceof Dragging) {
					Dragging dragging = (Dragging)draggable;
					Object content = dragging.content;

					if (content instanceof BuyableItem) {
						BuyableItem droppingItem = (BuyableItem)content;

						// Drops with any other event code are ignored, and onDrop is not called
						// for them.
						if (dragging.event == 31) {
							// The trade action runs only while the trade HUD is visible, but the
							// drop is completed either way.
							if (C.gameHud.tradeEntityHud.visible) {
								C.gameHud.tradeEntityHud.executeAction(droppingItem);
							}

							C.gameHud.onDrop(false);
						}
					} else if (content instanceof ItemState) {
						ItemState droppingItem = (ItemState)content;

						if (dragging.event == 38) {
							// A zero equippedAt means nothing is worn, so no unequip is sent.
							if (droppingItem.equippedAt != 0) {
								// unequip from dropped position
								C.session.send((byte) 15, new Act(droppingItem.firstEntityId, droppingItem.ownerId, Act.Strip));
							}
							C.gameHud.onDrop(false);
						} else if (dragging.event == 14) {
							// move the dropped item into the player's backpack
							Transfer transfer = new Transfer();
							transfer.action = Transfer.SendToBackpack;
							transfer.amount = dragging.amount;
							transfer.itemId = droppingItem.firstEntityId;
							transfer.fromId = droppingItem.ownerId;
							transfer.toId = C.context.player.id;
							transfer.toItemId = C.context.player.backpack.firstEntityId;

							// When the ids match, nothing is sent and the selected amount is kept.
							// The drop is still completed and the transfer time still updated.
							if (transfer.toItemId != transfer.fromId) {
								C.session.send((byte) 14, transfer);
								containerHud.resetSelectedAmount();
							}

							C.gameHud.onDrop(false);
							C.context.setTransferLastModified();
						}
					}
				}
			}
		};
	}

	/**
	 * Should be invoked when the player changes.
	 */
	public void onPlayerChanged() {
		containerHud.onEntityChanged(C.context.player);
	}

	/**
	 * Should be invoked when any player item changed.
	 */
	public void onPlayerItemChanged() {
		containerHud.refreshContent();
	}

	/**
	 * Should be invoked when the content of backpack changed.
	 */
	public void onPlayerContentChanged() {
		containerHud.updateItems();
	}

	/**
	 * Returns the container HUD element for managing the backpack's content.
	 * @return	the {@link #containerHud}
	 */
	public ContainerHud getContainerHud() {
		return containerHud;
	}

	/**
	 * Returns the target of the animation played whenever an item is moved to the backpack.
	 * @return	the {@link #transferAnimationTarget}
	 */
	public UIGroup getTransferAnimationTarget() {
		return transferAnimationTarget;
	}

	/**
	 * Returns the button displaying the current {@link ItemAction}.
	 * @return	the {@link #itemActionButton}
	 */
	public ItemActionButton getItemActionButton() {
		return itemActionButton;
	}
}
