/*
 * Shows the selected slot's item name, its stats or sell price, and the icon of the action
 * ContainerHud chose, and runs that action when tapped. setSelectedItem loads entity, item, amount
 * and action, and a tap does nothing until it has run with an action. Executing disables the
 * button until the next setSelectedItem, and act dims it while disabled.
 */
package fabrica.game.hud.inventory;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;
import fabrica.game.action.ItemAction;
import fabrica.game.action.SellItemAction;
import fabrica.game.hud.control.ItemStatsPanel;
import fabrica.game.hud.control.PriceLabel;
import fabrica.i18n.Translate;
import fabrica.utils.PriceUtils;
import fabrica.utils.QualityUtils;

public class ItemActionButton extends UIButton {
    private LocalEntity entity;
    private ItemState itemState;
    private Dna dna;
    private ContainerSlot containerSlot;
    /**
     * Copied at selection time; each slot tap reaches here again through ContainerHud.onSelect,
     * which keeps it in step.
     */
    private int selectedAmount;
    private boolean isHealingItem;
    
    protected ItemAction currentAction;
    
    private final UIImage actionIcon;
    private final UILabel name;
    private final ItemStatsPanel statsPanel;
    private final PriceLabel priceLabel;
    
    public ItemActionButton() {
        super(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown);
        
        actionIcon = new UIImage();
        actionIcon.visible = false;
        actionIcon.width.set(50f);
        actionIcon.height.set(50f);
        actionIcon.x.right(10f);
        actionIcon.y.center();
        add(actionIcon);
        
        name = new UILabel("", Assets.font.normal);
        name.vAlignment = UILabel.VAlignment.TOP;
        name.y.top(15f);
        name.marginLeft = 15f;
        add(name);
        
        statsPanel = new ItemStatsPanel();
        statsPanel.y.bottom(10f);
        statsPanel.x.left(10f);
        add(statsPanel);
        
        priceLabel = new PriceLabel();
        priceLabel.setPrefix(Translate.translate("Hud.Action.SellFor"));
        priceLabel.y.bottom(10f);
        priceLabel.x.left(15f);
        add(priceLabel);
        
        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                //when the selected slot has a control, execute the action in the slot context.
                //otherwise use the tapped control.
                
                if(containerSlot != null && containerSlot.associatedControl != null) {
                    executeSelectedAction(containerSlot.associatedControl);
                } else {
                    executeSelectedAction(sender);
                }
            }
        };
    }
    
    public void executeSelectedAction(UIControl sender) {
        // Items with no applicable action get a button that does nothing.
        if(currentAction == null) {
            return;
        }
        
        // Healing items are refused while the shared heal recharge runs.
        if(isHealingItem && C.context.rechargingSlots.isRechargingHeal()) {
            C.audio.deny();
            
        } else {            
            // Stays disabled until setSelectedItem re-enables it, so a second tap cannot repeat
            // the same action.
            enabled = false;//disable the action button
            currentAction.execute(sender, entity, itemState, selectedAmount);
            
            if(sender instanceof ContainerSlotButton) {
                //start the slot cooldown
                ((ContainerSlotButton) sender).item.cooldownTimer = 1f;
            }
        }
    }
    
    public ItemAction getCurrentAction() {
        return currentAction;
    }
    
    public void setSelectedItem(LocalEntity entity, ContainerSlot containerSlot, ItemAction itemAction) {
        this.entity = entity;
        this.containerSlot = containerSlot;
        this.itemState = containerSlot.itemState;
        this.currentAction = itemAction;
        this.selectedAmount = containerSlot.selectedAmount;
        this.enabled = true;
        this.isHealingItem = false;
        
        // Without an action the button takes plain panel drawables and hides the action icon.
        if(currentAction != null) {
            actionIcon.drawable = currentAction.getIcon();
            actionIcon.visible = true;
            
            regionUpDrawable = Assets.hud.buttonDefaultUp;
            regionDownDrawable = Assets.hud.buttonDefaultDown;
        } else {
            actionIcon.visible = false;
            
            regionUpDrawable = Assets.hud.panel;
            regionDownDrawable = Assets.hud.panel;
        }
        
        dna = containerSlot.itemDna;
        String itemName = QualityUtils.getName(dna, Translate.translate(dna), itemState.name, itemState.quality);
        
        // Items above the entity's level get the locked wrapper around their name.
        if(!entity.hasRequiredLevel(dna)) {
            itemName = Translate.translateFormat("Hud.Item.Locked", itemName);
        }
        
        // A picked amount prefixes the name, e.g. 3 picked shows "3 " followed by the name.
        if(containerSlot.selectedAmount > 0) {
            name.setText(containerSlot.selectedAmount + " " + itemName);
        } else {
            name.setText(itemName);
        }
        
        isHealingItem = (dna.healthHeal > 0 && ActionType.match(dna.actions, ActionType.Consume));
        
        if(itemAction instanceof SellItemAction) {
            statsPanel.visible = false;
            // Sell price per unit times the picked amount, e.g. 4 units at 10 each show 40.
            priceLabel.setGamePrice(PriceUtils.getSellPrice(itemState) * selectedAmount);
        } else {
            priceLabel.visible = false;
            statsPanel.setValues(itemState);
        }
    }
    
    public Dna getSelectedItemDna() {
        // Null while disabled, i.e. right after an action ran and before the next selection.
        return enabled && itemState != null ? DnaMap.get(itemState.dnaId) : null;
    }
    
    @Override
    protected void act(float dt) {
        super.act(dt);
        
        opacity = enabled ? 1f : 0.25f;
    }
}
