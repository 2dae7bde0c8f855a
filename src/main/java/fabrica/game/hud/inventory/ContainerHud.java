/*
 * Builds the inventory panel for one LocalEntity: a scrolling four-column grid of ContainerSlot
 * entries, a weight bar, and a selection that drives an optional ItemActionButton and no-action
 * panel. onEntityChanged has to run before updateItems or onSelect, because both read the entity
 * field. updateItems rebuilds the slot list from the stash or container state and, for
 * non-dispensers, pads it to 24 cells with empty and disabled fillers before handing it to the
 * grid. Each ContainerSlotButton in the grid calls back into onSelect, canAccumulate and
 * onFastAction, and the selected slot object is reused across rebuilds so its picked amount
 * survives a refresh.
 */
package fabrica.game.hud.inventory;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ContainerState;
import fabrica.api.message.ItemState;
import fabrica.api.type.ContainerType;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGridView;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIProgressBar;
import fabrica.g2d.UIScrollView;
import fabrica.game.LocalEntity;
import fabrica.game.action.DropItemAction;
import fabrica.game.action.ItemAction;
import fabrica.i18n.Translate;

import java.util.ArrayList;

public class ContainerHud extends UIGroup {
    private LocalEntity entity;
    private ItemActionButton itemActionButton;
    private UIControl noActionPanel;
    
    /**
     * Ordered candidates: findItemAction takes the first one whose prepare accepts the item, so
     * list order decides which action wins.
     */
    public final ArrayList<ItemAction> actions;
    
    private final ArrayList<ContainerSlot> items;
    private UIImage bg;
    private UILabel emptyLabel;
    private UIGridView<ContainerSlot> view;
    private final UIScrollView scrollView;
    
    private UIProgressBar weightBar;
    private UILabel weightLabel;
    
    /**
     * Current selection or null; addItems puts this same object back into the list for the
     * matching item, so its selectedAmount carries over a rebuild.
     */
    private ContainerSlot selectedSlot;
    /**
     * Last getTransferLastModified() value seen; when it changes, the next addItems zeroes
     * selectedAmount on every listed slot.
     */
    private long transferLastModified;

    public ContainerHud(ArrayList<ItemAction> itemActions) {
        touchable = true;
        this.actions = itemActions;
        width.set(414f);
        
        items = new ArrayList<ContainerSlot>();

        bg = add(new UIImage(Assets.hud.panelScroll));
        bg.marginBottom = 40f;

        emptyLabel = bg.add(new UILabel(Translate.translate("Hud.Container.Empty"), Assets.font.normal, true));
        emptyLabel.visible = false;

        // Every cell is a ContainerSlotButton bound back to this HUD, which is how slot taps reach
        // onSelect and onFastAction.
        view = new UIGridView<ContainerSlot>(4) {
            @Override
            protected UICollectionViewItem<ContainerSlot> createViewItem(ContainerSlot item) {
                return new ContainerSlotButton(ContainerHud.this);
            }
        };
        view.width.set(400f);

        scrollView = add(new UIScrollView(view));
        scrollView.margin(2f, 2f, 10f, 2f);

        weightBar = add(new UIProgressBar(Assets.hud.progressBarDefaultBack, Assets.hud.progressBarDefaultFront));
        weightBar.height.set(40f);
        
        weightLabel = weightBar.add(new UILabel("", Assets.font.light, true));
    }
    
    public void onEntityChanged(LocalEntity entity) {
        this.entity = entity;
        
        // Dispensers hide the weight bar and reclaim its 40-unit band; other containers keep the
        // bar under the list, so the scroll view sits 44 up (40 plus its usual 4).
        if(entity.dna.container == ContainerType.Dispenser) {
            weightBar.visible = false;
            
            bg.marginBottom = 0f;
            scrollView.marginBottom = 4f;
        } else {
            weightBar.visible = true;
            
            bg.marginBottom = 40f;
            scrollView.marginBottom = 44f;
        }
        
        // Start at the top so a new entity's list does not open at the previous scroll offset.
        scrollView.scrollToVertically(0f);

        updateItems();
    }

    public void updateItems() {
        items.clear();

        // A backpack, when present, supplies the container type and maxWeight; otherwise the
        // entity's own dna does.
        Dna containerDna = null;
        if(entity.backpack != null) {
            containerDna = DnaMap.get(entity.backpack.dnaId);
        } else {
            containerDna = entity.dna;
        }
        
        if(containerDna.container == ContainerType.Private) {
            addItems(entity.stashState, false);
        } else {
            addItems(entity.containerState, !entity.isPlayer());//equipped items are only listed for non-player containers
        }
        
        // Used fraction of the weight limit, e.g. weight 30 of maxWeight 120 gives 0.25 for both
        // the bar and the slot count below.
        float capacity = (float) entity.state.weight / (float) containerDna.maxWeight;
        weightBar.position = capacity;
        weightLabel.setText(Translate.translateFormat("Hud.Container.Weight", entity.state.weight, containerDna.maxWeight));
        
        if(containerDna.container != ContainerType.Dispenser) {
            // Free capacity becomes empty cells out of a fixed 24: at 0.25 used, (1 - 0.25) * 24 =
            // 18. Item slots come first, so 10 items plus 18 empty already exceed 24 and no
            // disabled cells follow; with 3 items, 3 + 18 = 21 and 3 disabled cells fill the rest.
            // Above full capacity the count is negative and no empty cells are added.
            int slots = (int) ((1f - capacity) * 24);
            
            // One shared instance fills every empty cell, and likewise one for the disabled cells,
            // so these fillers carry no per-cell state.
            ContainerSlot emptySlot = new ContainerSlot();
            emptySlot.setEmpty();
            for(int i = 0; i < slots; ++i) {
                items.add(emptySlot);
            }
            
            ContainerSlot disabledSlot = new ContainerSlot();
            disabledSlot.setDisabled();
            for(int i = items.size(); i < 24; ++i) {
                items.add(disabledSlot);
            }
            emptyLabel.visible = false;
            
        } else {
            // Dispensers list only real items, so the empty label shows exactly when none were
            // added.
            emptyLabel.visible = items.size() == 0;
        }

        view.setItems(items);
    }

    /**
     * Appends one slot per listed item, reusing selectedSlot where it still matches, then
     * reselects it or clears the selection when nothing matched.
     */
    private void addItems(ContainerState containerState, boolean addEquippedItems) {
        ContainerSlot slotToSelect = null;
        boolean needsReset = false;
        
        if(transferLastModified != C.context.getTransferLastModified()) {
            transferLastModified = C.context.getTransferLastModified();
            needsReset = true;
        }
        
        // First pass: is the exact selected stack (same firstEntityId) still among the items that
        // will be listed? Only if it is not may the second pass give the selection to another
        // stack of the same dna.
        boolean selectedIsListed = false;
        if (selectedSlot != null && containerState != null) {
            for (int i = 0; i < containerState.size; ++i) {
                ItemState item = containerState.items[i];
                if ((addEquippedItems || item.equippedAt == 0) && selectedSlot.contains(item)) {
                    selectedIsListed = true;
                    break;
                }
            }
        }
        
        if (containerState != null) {
            for (int i = 0; i < containerState.size; ++i) {
                ItemState item = containerState.items[i];

                // Equipped items (equippedAt nonzero) are skipped unless addEquippedItems is set.
                if (!addEquippedItems && item.equippedAt != 0) {
                    continue;
                }

                
                ContainerSlot slot;
                if (selectedSlot != null) {
                    // An exact match keeps the selection on the same stack; the dna fallback fires
                    // at most once, because slotToSelect is set afterwards.
                    if (selectedSlot.contains(item)) {
                        slot = selectedSlot;
                        slotToSelect = slot;
                    } else if (slotToSelect == null && !selectedIsListed && selectedSlot.containsDna(item.dnaId)) {
                        slot = selectedSlot;
                        slotToSelect = slot;
                    } else {
                        slot = new ContainerSlot();
                    }
                } else {
                    slot = new ContainerSlot();
                }
                
                if(needsReset) {
                    slot.selectedAmount = 0;
                }
                
                // setContent also caps a carried-over selectedAmount to the new stack size.
                slot.setContent(item);
                items.add(slot);
            }
        }

        // A null slotToSelect clears the selection and shows the no-action panel.
        onSelect(slotToSelect);
    }

    public void clearSelection() {
        onSelect(null);
    }

    /**
     * Selects the first item on the list if there are no other items selected
     */
    public void selectFirstItem() {
        if (items.size() <= 0) {
            return;
        }
        
        if (selectedSlot == null) {
            // Only a real item qualifies; when the first cell is an empty or disabled filler
            // nothing gets selected. The whole stack is preselected so the action button appears.
            ContainerSlot slotToSelect = items.get(0);
            if (slotToSelect.itemState != null) {
                slotToSelect.selectedAmount = slotToSelect.itemState.amount;
                onSelect(slotToSelect);
            }
        }
    }

    /**
     * Returns the first action in list order that accepts this entity and item, or null when none
     * does.
     */
    private ItemAction findItemAction(ItemState itemState) {
        ItemAction action = null;
        for (ItemAction item : actions) {
            if (item.prepare(entity, itemState)) {
                action = item;
                break;
            }
        }
        return action;
    }

    public void refreshContent() {
        view.refreshContent();
    }

    public LocalEntity getEntity() {
        return entity;
    }

    /**
     * A slot counts as actionable only with selectedAmount above zero; otherwise the no-action
     * panel replaces the button. Both controls stay untouched until their setters have been
     * called.
     */
    protected void onSelect(ContainerSlot slot) {
        selectedSlot = slot;
        if (slot != null && slot.selectedAmount > 0) {
            if(noActionPanel != null) {
                noActionPanel.visible = false;
            }
            
            if(itemActionButton != null) {
                itemActionButton.visible = true;
                itemActionButton.setSelectedItem(entity, selectedSlot, findItemAction(selectedSlot.itemState));
            }
        } else {
            if(noActionPanel != null) {
                noActionPanel.visible = true;
            }
            
            if(itemActionButton != null) {
                itemActionButton.visible = false;
            }
        }
    }

    public ContainerSlot getSelectedSlot() {
        return selectedSlot;
    }

    public void setItemActionButton(ItemActionButton itemActionButton) {
        this.itemActionButton = itemActionButton;
    }

    public void setNoActionPanel(UIControl noActionPanel) {
        this.noActionPanel = noActionPanel;
    }
    
    /**
     * With no applicable action this is false, so slot buttons treat the item as a single-tap
     * item.
     */
    public boolean canAccumulate(ItemState itemState) {
        ItemAction itemAction = findItemAction(itemState);
        
        if(itemAction != null) {
            return itemAction.canAccumulate();
        }
        
        return false;
    }

    /**
     * Reached when a slot tap cannot add more to the selection; it runs whatever action the button
     * currently holds, which requires setItemActionButton to have been called.
     */
    public void onFastAction(UIControl sender) {
        if(itemActionButton.getCurrentAction() instanceof DropItemAction) {
            //fast drop is not allowed
            C.audio.deny();
            
        } else {
            itemActionButton.executeSelectedAction(sender);
        }
    }

    public void onSelectedActionsChanged() {
        if(selectedSlot != null) {
            // Re-running onSelect makes findItemAction choose the action again for the current
            // slot and amount.
            onSelect(selectedSlot);
        }
    }

    public void resetSelectedAmount() {
        if(selectedSlot != null) {
            selectedSlot.selectedAmount = 0;
        }
    }

    public ArrayList<ContainerSlot> getItems() {
        return items;
    }
}
