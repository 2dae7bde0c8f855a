/*
 * Offers healing a ground target with the item equipped in the slot given at construction.
 * canExecute, reached through match, finds that item, checks it against the target's healedBy
 * group, and sets the icon, the button opacity and the availability flag. startAction checks that
 * flag through isAvailable, and execute then sends a heal message built from the remembered item.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Attack;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.Dimension;
import fabrica.g2d.UIIcon;
import fabrica.game.LocalEntity;
import fabrica.utils.Log;

public class HealAction extends GroundAction {
    /**
     * Only canExecute sets this: false on entry and true once a matching item is found. Until a
     * successful match, isAvailable returns false and startAction does nothing.
     */
    private boolean available;

    /**
     * The equipped item found by the last canExecute. refresh and execute both read it, so each
     * depends on an earlier canExecute that found an item.
     */
    private ItemState modifierItem;

    /**
     * One message object reused by every execute; its two ids are overwritten before each send.
     */
    private final Attack heal = new Attack();
    private byte slot;
    private Dna itemDna;
    private final UIIcon icon;
    private UIIcon noAmmoIcon;

    /**
     * Creates a heal action. Uses the item located on the given <code>slot</code>.
     */
    public HealAction(byte slot) {
        this.slot = slot;
        icon = button.add(new UIIcon());
        icon.setSize(100, 100);
        icon.x.center();
        icon.y.center();

        // no ammo icon.
        noAmmoIcon = button.add(new UIIcon(Assets.icons.iconUnavailable));
        noAmmoIcon.width.set(0.75f, Dimension.PERCENT);
        noAmmoIcon.height.set(0.75f, Dimension.PERCENT);
        noAmmoIcon.x.center();
        noAmmoIcon.y.center();
        noAmmoIcon.visible = false;
    }

    @Override
    public void refresh() {
        noAmmoIcon.visible = modifierItem.quality <= 0f;

        // Quality below 1 tints the icon grey from 100 up to 255. For example, quality 0.5 gives
        // (int)(77.5) + 100 = 177.
        float fraction = modifierItem.quality;
        if (fraction < 1) {
            int color = (int) (155f * fraction) + 100;
            // Zero or negative quality overrides that tint with a darker 25, the same case that
            // shows the no-ammo icon above.
            if (fraction <= 0f) {
                color = 25;
            }
            icon.color(color, color, color);
        } else {
            icon.color(255, 255, 255);
        }
    }

    @Override
    protected boolean execute(final LocalEntity actor, LocalEntity target) {
        heal.modifierId = modifierItem.firstEntityId;
        heal.targetId = target.id;

        C.session.send((byte) 26, heal);
        return true;
    }

    @Override
    protected boolean canExecute(final LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        // The unavailable, faded state is set first, so every path that returns false leaves the
        // button dimmed and isAvailable false.
        available = false;
        button.opacity = .25f;

        if (target != null && !player.isPlayerZombie()) {
            if (player.containerState == null) {
                Log.e("HealAction: Player containerState was not initialized!");
                return false;
            }

            // find equipped item on that slot.
            modifierItem = player.containerState.findEquipped(slot);
            if (modifierItem != null) {
                itemDna = DnaMap.get(modifierItem.dnaId);

                // check if the target uses this item to heal.
                if (Group.match(target.dna.healedBy, itemDna.group)) {
                    // set the drawable.
                    icon.drawable = Assets.icons.findByDna(itemDna);

                    refresh();

                    button.opacity = 1f;
                    available = true;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }
}
