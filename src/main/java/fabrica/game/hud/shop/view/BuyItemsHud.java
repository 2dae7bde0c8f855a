/*
 * A scrollable grid of BuySlotButton cells over one BuyableItemList, holding the current selection
 * that the cells and the action button share. Cells report taps through onSelect and read
 * getSelectedSlot each frame to set their checked state. onSelect also switches between the
 * optional no-action panel and the optional action button, which must be attached with their
 * setters. onEntityChanged points the list at a new entity, scrolls to the top, rebuilds and
 * clears the selection.
 */
package fabrica.game.hud.shop.view;

import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGridView;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIScrollView;
import fabrica.game.LocalEntity;
import fabrica.game.hud.shop.model.BuyableItem;
import fabrica.game.hud.shop.model.BuyableItemList;
import fabrica.game.hud.shop.model.BuyableItemList.ItemFilter;

public class BuyItemsHud extends UIGroup {

	private final BuyableItemList itemList;

	private UIGridView<BuyableItem> view;

	private final UIScrollView scrollView;
	private LocalEntity entity;
	private UIControl noActionPanel;
	private BuyActionButton actionButton;
	private BuyableItem selectedSlot;
	private UIControl selectedSlotButton;

	public BuyItemsHud() {
		// The defaults are width 410, 4 columns and no filter.
		this(410, 4, ItemFilter.None);
	}

	public BuyItemsHud(float w, int columns, ItemFilter filter) {

		touchable = true;

		width.set(w);

		itemList = new BuyableItemList(filter);

		add(new UIImage(Assets.hud.panelScroll));

		view = new UIGridView<BuyableItem>(columns) {

			@Override
			protected UICollectionViewItem<BuyableItem> createViewItem(BuyableItem info) {
				// Each cell keeps a reference to this hud so that its taps and drags update the
				// shared selection.
				return new BuySlotButton(BuyItemsHud.this);
			}
		};
		// The grid is 10 narrower than the group.
		view.width.set(w - 10);

		scrollView = add(new UIScrollView(view));
	}

	public BuyableItem getSelectedSlot() {
		return selectedSlot;
	}

	public void onEntityChanged(LocalEntity entity) {
		this.entity = entity;

		itemList.setEntity(entity);

		scrollView.scrollToVertically(0);
		updateItems();
		// Unlike setSelected, onSelect with null also shows the no-action panel and hides the
		// action button.
		onSelect(null, null); // reset selection
	}

	public void updateItems() {
		itemList.updateItems();

		view.setItems(itemList.getItems());
		// The buyable entries are rebuilt as new objects, so the old selection no longer belongs
		// to the list and is cleared.
		setSelected(null);
	}

	public void refreshContent() {
		view.refreshContent();
	}

	public LocalEntity getEntity() {
		return entity;
	}

	protected void onSelect(BuyableItem slot, UIControl slotButton) {
		selectedSlot = slot;
		selectedSlotButton = slotButton;

		if (slot == null) {
			if (noActionPanel != null)
				noActionPanel.visible = true;
			if (actionButton != null)
				actionButton.visible = false;
		} else {
			if (noActionPanel != null)
				noActionPanel.visible = false;
			if (actionButton != null) {
				actionButton.visible = true;
				actionButton.setSelectedItem(selectedSlot, slotButton);
			}
		}
	}

	public void setActionButton(BuyActionButton actionButton) {
		this.actionButton = actionButton;
	}

	public void setNoActionPanel(UIControl noActionPanel) {
		this.noActionPanel = noActionPanel;
	}

	/**
	 * Buys only when both an action button and a selected entry are present.
	 */
	public void onFastAction() {
		if (actionButton != null && selectedSlot != null)
			actionButton.executeSelectedAction();
	}

	public void onSelectedActionsChanged() {
		if (selectedSlot != null)
			actionButton.setSelectedItem(selectedSlot, selectedSlotButton);
	}

	/**
	 * Only the selected entry changes here; the stored slot button and the panel visibility stay
	 * as they were, and with null nothing is forwarded.
	 */
	public void setSelected(BuyableItem item) {
		selectedSlot = item;
		onSelectedActionsChanged();
	}

	public BuyableItem getSelected() {
		return selectedSlot;
	}

	public void addSoldItem(ItemState soldItem, byte amount) {
		itemList.addSoldItem(soldItem, amount);
	}

	/**
	 * The list is not rebuilt here; call updateItems to drop sold entries from the grid.
	 */
	public void clearSoldItems() {
		itemList.clearSoldItems();
	}
}
