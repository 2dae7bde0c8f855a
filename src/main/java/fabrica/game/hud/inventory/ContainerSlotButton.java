/*
 * Renders one ContainerSlot in the grid and turns taps, drags and long presses into selection
 * changes on the owning ContainerHud. refresh runs when the grid binds a slot and sets the icon,
 * tint, badge, energy bar and whether interaction is allowed. act runs every frame to keep the
 * checked state, cooldown overlay and opacity current. A tap adds one unit to the picked amount,
 * and once nothing more can be added it runs the HUD's fast action instead.
 */
package fabrica.game.hud.inventory;

import fabrica.C;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressBar;
import fabrica.g2d.UIProgressCircle;
import fabrica.game.hud.control.LevelLockedLabel;
import fabrica.game.hud.control.SlotButton;

public class ContainerSlotButton extends SlotButton<ContainerSlot> {
    /**
     * Recomputed in refresh; false for filler cells and for items this entity may not use, which
     * blocks all three gestures.
     */
    private boolean allowed = false;
    private final ContainerHud containerHud;
    private final UIProgressCircle cooldownProgressBar;
    private final UIProgressBar energyProgressBar;
    private final UIIcon icon;
    private final UIIcon badge;
    private final UILabel amount;
    
    private final LevelLockedLabel levelLockedLabel;
    /**
     * Healing consumables share one recharge, checked before taps and shown in act.
     */
    private boolean isHealingItem;

    public ContainerSlotButton(ContainerHud containerHud) {
        this.containerHud = containerHud;
        
        cooldownProgressBar = new UIProgressCircle(Assets.hud.progressCooldown);
        cooldownProgressBar.visible = false;
        cooldownProgressBar.padding = 5f;
        cooldownProgressBar.opacity = 0.5f;
        add(cooldownProgressBar);
        
        energyProgressBar = new UIProgressBar(Assets.hud.progressBarSmallBack, Assets.hud.progressBarSmallFront);
        energyProgressBar.height.set(30f);
        energyProgressBar.padding = 1f;
        energyProgressBar.margin(8f);
        energyProgressBar.foregroundColor.set(0.25f, 0.5f, 1f, 1f);
        add(energyProgressBar);
        
        icon = new UIIcon();
        icon.width.set(100f);
        icon.height.set(100f);
        add(icon);
        
        badge = new UIIcon();
        badge.setSize(25f, 25f);
        badge.x.right(5f);
        badge.y.top(5f);
        icon.add(badge);

        amount = new UILabel("", Assets.font.normal);
        amount.width.set(25f);
        amount.y.set(5f, (byte) 1);
        amount.x.set(5f, (byte) 0);
        add(amount);
        
        levelLockedLabel = add(new LevelLockedLabel());

        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                if (!allowed) {
                    return;
                }
                
                // While the heal recharge runs, taps on healing items are refused outright.
                if(isHealingItem && C.context.rechargingSlots.isRechargingHeal()) {
                    C.audio.deny();
                    return;
                }

                // Accumulation is possible while nothing is picked, or the action stacks and less
                // than the full stack is picked. For a stack of 3 with a stacking action, taps
                // pick 1, 2, 3, and the fourth runs the fast action; without a stacking action the
                // second tap already does.
                boolean canAccumulate = item.selectedAmount <= 0 || (containerHud.canAccumulate(item.itemState) && item.selectedAmount < item.itemState.amount);
                
                if(canAccumulate) {
                    ++item.selectedAmount;
                    if(item.selectedAmount > item.itemState.amount) {
                        item.selectedAmount = item.itemState.amount;
                    }
                    
                    updateAmount();
                    // Selecting through the HUD makes this the slot act keeps checked and
                    // refreshes the action button with the new amount.
                    containerHud.onSelect(item);
                } else {
                    containerHud.onFastAction(ContainerSlotButton.this);
                }
            }

            @Override
            public void onDrag(UIControl sender, float x, float y, int pointer) {
                if (allowed) {
                    startDrag(pointer);
                }
            }

            @Override
            public void onLongPress(UIControl sender, int pointer) {
                if (allowed) {
                    // A long press picks the whole stack before dragging it.
                    item.selectedAmount = item.itemState.amount;
                    updateAmount();
                    containerHud.onSelect(item);
                    startDrag(pointer);
                }
            }
        };
    }

    @Override
    protected void act(float dt) {
        super.act(dt);
        
        if(C.gameHud.tradeEntityHud.visible) {
            if(item != null && item.itemDna != null && item.itemDna.sellPrice <= 0) {
                //items without a sell price can't be traded
                allowed = false;
            }
        }
        
        // Any slot other than the HUD's selected one loses its picked amount, so at most one slot
        // carries a pick at a time.
        checked = item == containerHud.getSelectedSlot();
        if(!checked && item.selectedAmount > 0) {
            item.selectedAmount = 0;
            updateAmount();
        }
        
        cooldownProgressBar.visible = false;
        // Healing items show the shared heal recharge progress instead of their own timer.
        if(isHealingItem && C.context.rechargingSlots.isRechargingHeal()) {
            float progress = C.context.rechargingSlots.getHealProgress();
            if(progress > 0) {
                cooldownProgressBar.position = progress;
                cooldownProgressBar.visible = true;
            }
        } else if(item.cooldownTimer > 0) {
            // Counts down by frame time and is clamped at zero; the remaining value, starting from
            // the 1 set by ItemActionButton, is used directly as the circle position.
            item.cooldownTimer -= dt;
            if(item.cooldownTimer < 0) {
                item.cooldownTimer = 0;
            }
            cooldownProgressBar.visible = true;
            cooldownProgressBar.position = item.cooldownTimer;
        }
        
        icon.opacity = allowed ? 1f : 0.25f;
        // Cooling-down or disabled cells are dimmed as a whole; disallowed items dim only the
        // icon.
        opacity = cooldownProgressBar.visible || !item.enabled ? 0.25f : 1f;
    }

    private void startDrag(int pointer) {
        if (C.game != null) {
            dragging = C.game.dragging;

            // A drag always carries at least one unit.
            if(item.selectedAmount == 0) {
                item.selectedAmount = 1;
            }
            
            // Dropping is refused while the trade panel is visible or a tutorial runs.
            boolean dropAllowed = 
                    !C.gameHud.tradeEntityHud.visible && 
                            !C.quests.isTutorial();            
        
            C.game.dragging.start(item.itemDna, (byte) 14, item.selectedAmount, item.itemState, pointer, dropAllowed);
        }
    }

    @Override
    public void refresh() {
        // Lets ItemActionButton run actions in the context of the control currently showing this
        // slot.
        item.associatedControl = this;
        
        levelLockedLabel.visible = false;
        isHealingItem = false;
        
        // Empty and disabled fillers show nothing and accept no gestures.
        if(item.itemState == null) {
            icon.visible = false;
            badge.visible = false;
            energyProgressBar.visible = false;
            amount.visible = false;
            allowed = false;
        } else {
            allowed = true;
            ItemState itemState = item.itemState;
            
            icon.drawable = Assets.icons.findByDna(item.itemDna);
            icon.visible = true;
            
            badge.drawable = Assets.icons.findClassBadge(item.itemState);
            badge.visible = badge.drawable != null;
            
            //Item color is based on the quality
            float qualityFactor = itemState.quality;
            // Only equippable items below full quality are darkened: rgb = 155 * quality + 100, so
            // quality 0.5 gives 177, quality 0 or less drops to 25, and everything else is drawn
            // untinted.
            if (qualityFactor < 1 && item.itemDna.equip != EquipType.None) {
                int rgb = (int) (155 * qualityFactor) + 100;
                if (qualityFactor <= 0) {
                    rgb = 25;
                }
                icon.color(rgb, rgb, rgb);
            } else {
                icon.color(255, 255, 255);
            }
            
            // For a player-zombie entity, only items with the Cure action stay usable.
            if (containerHud.getEntity().isPlayerZombie()) {
                if (ActionType.match(item.itemDna.actions, ActionType.Cure)) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            } else {
                allowed = true;
            }
            
            // Same healing test as ItemActionButton: positive healthHeal together with the Consume
            // action.
            isHealingItem = (item.itemDna.healthHeal > 0 && ActionType.match(item.itemDna.actions, ActionType.Consume));
            
            if(!C.context.player.hasRequiredLevel(item.itemDna)) {
                //shows the lock label if the player level is lower than required level
                levelLockedLabel.setByDna(item.itemDna);
            }
            
            energyProgressBar.visible = item.isEnergyHolder();
            if(energyProgressBar.visible) {
                // Fill is current energy over the dna's capacity, e.g. 30 of 60 gives 0.5.
                energyProgressBar.position = ((float) item.itemState.energy) / item.itemDna.energy;
            }

            C.quests.applyHightlightEffect(this);
            
            if(C.gameHud.tradeEntityHud.visible) {
                if(item.itemDna.sellPrice <= 0) {
                    //items without a sell price can't be traded
                    allowed = false;
                }
            }

            updateAmount();
        }

        invalidate();
    }

    private void updateAmount() {
        
        // With a stacking action the label shows the stack size, or picked/total once something is
        // picked (e.g. 2/5); without one it shows the size only for stacks above 1.
        if (containerHud.canAccumulate(item.itemState)) {
            if(item.selectedAmount == 0) {
                amount.setText("" + (int) item.itemState.amount);
            } else {
                amount.setText(item.selectedAmount + "/" + (int) item.itemState.amount);
            }
            
            amount.visible = true;
        } else if(item.itemState.amount > 1) {
            amount.setText("" + (int) item.itemState.amount);
            amount.visible = true;
        } else {
            amount.visible = false;
        }
        
        // Same rule as onTap, so the button's look tells whether the next tap adds a unit or runs
        // the action.
        boolean canAccumulate = item.selectedAmount <= 0 || (containerHud.canAccumulate(item.itemState) && item.selectedAmount < item.itemState.amount);
        
        if(canAccumulate) {
            asSlotButton();
        } else {
            asActionButton();
        }
        
    }
}
