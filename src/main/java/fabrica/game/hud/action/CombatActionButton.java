/*
 * A combat button bound to one equipment slot, showing a ground action's own button as its child.
 * A tap starts the action. If the action is still unavailable afterwards, the tap tries to find an
 * enemy target. A long press opens the equipment suggestion panel for this slot. Each frame, act
 * compares two modification stamps from the shared context to refresh the action and to suggest
 * repairing badly worn held equipment, and it pulses the scale while the suggestion panel targets
 * this slot.
 */
package fabrica.game.hud.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;
import fabrica.game.action.GroundAction;

public class CombatActionButton extends UIButton {
    private GroundAction action;
    /**
     * Equipment slot this button stands for. It is compared with the suggestion panel's slot each
     * frame and passed to that panel on long press.
     */
    private byte slot;

    public CombatActionButton(byte slot, Drawable up, Drawable down) {
        super(up, down);

        checkedUpDrawable = down;
        checkedDownDrawable = down;
        longPressTime = 0.3f;

        this.slot = slot;
        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                if (action != null) {
                    action.startAction();
                    // Availability is checked after startAction, so a start that leaves the action
                    // unavailable falls through to the target picking below.
                    if (!action.isAvailable()) {
                        // With nothing selected, the nearest enemy is searched for from the
                        // player, and deny plays only if that still leaves no selection.
                        if (C.context.getSelected() == null) {
                            C.context.setSelected(null);
                            C.game.selectNearPlayer();
                            C.game.pickNearestEnemy();

                            if (C.context.getSelected() == null) {
                                C.audio.deny();
                            }
                        } else {
                            // With a selection present, the selection is switched to the nearest
                            // enemy, or deny plays when there is none.
                            LocalEntity enemy = C.game.findNearestEnemy();

                            if (enemy == null) {
                                C.audio.deny();
                            } else {
                                C.context.setSelected(enemy);
                            }
                        }
                    }
                } else {
                    C.audio.deny();
                }
            }

            @Override
            public void onLongPress(UIControl sender, int pointer) {
                // Suggest equipment for this slot, based on whatever is currently selected
                C.gameHud.getEquipSuggestionHud().show(CombatActionButton.this.slot, C.context.getSelected());
                AnalyticsManager.event("UIC.CombatLongPress", 300);
            }
        };
    }

    /**
     * Advances ten units per second while checked, so the 1% sine pulse repeats about every 0.63
     * seconds (2π/10).
     */
    private float scaleTimer;
    private long playerContentLastModified, playerItemLastModified;

    @Override
    protected void act(float dt) {
        super.act(dt);

        checked = (C.gameHud.getEquipSuggestionHud().getSlotToEquip() == slot);

        if (checked) {
            // On this case scale is gracefully animated
            scaleTimer += dt * 10f;
            scale = 1f + 0.01f * MathUtils.sin(scaleTimer);
            invalidate();
        } else if (scale != 1f) {
            // Reset it
            scale = 1f;
            invalidate();
        }

        // A content change also resyncs the item stamp, so the item branch below does not refresh
        // a second time or run the repair check in the same frame.
        if (playerContentLastModified != C.context.getPlayerContentLastModified()) {
            playerContentLastModified = C.context.getPlayerContentLastModified();
            playerItemLastModified = C.context.getPlayerItemLastModified();

            if (action != null) {
                action.refresh();
            }
        }

        if (playerItemLastModified != C.context.getPlayerItemLastModified()) {
            playerItemLastModified = C.context.getPlayerItemLastModified();

            if (action != null) {
                action.refresh();

                // If equipment in hand is badly damaged, suggest repairing it
                for (int i = 0; i < C.context.player.containerState.size; i++) {
                    ItemState item = C.context.player.containerState.items[i];
                    Dna dna = DnaMap.find(item.dnaId);
                    if ((item.equippedAt == 6 || item.equippedAt == 5)
                      && item.quality < 0.3f && dna.repairPrice > 0) {
                        C.gameHud.getPurchaseSuggestionHud().suggest(item);
                        break;
                    }
                }
            }
        }
    }

    public void setAction(GroundAction action) {
        this.action = action;
        // Removes the previous action's button. With no action, the empty button stays visible but
        // dims to a quarter opacity.
        clear();

        if (action == null) {
            opacity = 0.25f;
        } else {
            opacity = 1f;

            action.asSecondaryAction();
            add(action.button);
            action.button.invalidate();
        }

        visible = true;
    }

    public GroundAction getAction() {
        return action;
    }

    /**
     * True only when the parent group and this button are both shown and an action is bound.
     */
    public boolean isAvailable() {
        return parent.visible && visible && action != null;
    }
}
