/*
 * Shows details of one selected item: its quality-aware name, health and energy bars, an action
 * icon, a slot icon and a row of stat badges. The constructor builds every child control once, and
 * setSelectedItem fills them from the item state and the Dna found by its dnaId. The badges are
 * laid out left to right in their own group, skipping hidden ones.
 */
package fabrica.game.hud.item;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIProgressBar;
import fabrica.game.action.EquipItemAction;
import fabrica.game.action.ItemAction;
import fabrica.i18n.Translate;
import fabrica.utils.QualityUtils;

public class ItemDetailsHud extends UIGroup {

    /**
     * Equipment slot icon, 75 by 75 at the right edge; shown only while the current action is an
     * equip action.
     */
    private final UIImage slotIcon = new UIImage();
    private final UIImage actionIcon;

    private final UILabel name;
    protected ItemAction currentAction;
    private final UIProgressBar healthProgressBar;
    private final UIProgressBar energyProgressBar;
    private final ItemPointsHud healthStats, damageStats, defenseStats, addLifeStats, addEnergyStats;
    private UIGroup statsGroup;

    private Dna dna;
    private ItemState itemState;

    public ItemDetailsHud() {
        slotIcon.visible = false;
        slotIcon.width.set(75);
        slotIcon.height.set(75);
        slotIcon.x.right(0);
        add(slotIcon);

        actionIcon = new UIImage();
        actionIcon.opacity = 0.5f;
        actionIcon.visible = false;
        actionIcon.width.set(75);
        actionIcon.height.set(75);
        actionIcon.x.right(0);
        add(actionIcon);

        name = new UILabel("", Assets.font.normal);
        name.wrap = true;
        name.y.top(5);
        name.x.left(0);
        add(name);

        healthProgressBar = new UIProgressBar(Assets.hud.progressBarSmallBack, Assets.hud.progressBarSmallFront);
        healthProgressBar.setSize(85, 5);
        healthProgressBar.y.set(10, (byte) 0);
        healthProgressBar.visible = false;
        healthProgressBar.foregroundColor.set(1, 0, 0, 1);
        add(healthProgressBar);

        energyProgressBar = new UIProgressBar(Assets.hud.progressBarSmallBack, Assets.hud.progressBarSmallFront);
        energyProgressBar.setSize(85, 5);
        energyProgressBar.y.set(5, (byte) 0);
        energyProgressBar.foregroundColor.set(0.25f, 0.5f, 1, 1);
        add(energyProgressBar);

        statsGroup = new UIGroup();
        statsGroup.visible = false;
        statsGroup.y.bottom(20);
        add(statsGroup);
        healthStats = new ItemPointsHud(ItemPointsHud.SkillType.Health);
        damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
        defenseStats = new ItemPointsHud(ItemPointsHud.SkillType.Defense);
        addLifeStats = new ItemPointsHud(ItemPointsHud.SkillType.AddLife);
        addEnergyStats = new ItemPointsHud(ItemPointsHud.SkillType.AddEnergy);

        statsGroup.add(healthStats);
        statsGroup.add(damageStats);
        statsGroup.add(defenseStats);
        statsGroup.add(addLifeStats);
        statsGroup.add(addEnergyStats);
    }

    /**
     * Precondition: selectedItem must not be null, because its dnaId is read to look up the Dna;
     * action may be null, which hides both icons.
     */
    public void setSelectedItem(ItemState selectedItem, ItemAction action) {
        this.itemState = selectedItem;
        currentAction = action;

        if (action != null) {
            actionIcon.drawable = action.getIcon();
            actionIcon.visible = true;
            // The slot icon is shown only for equip actions, so other actions display just their
            // own icon.
            slotIcon.visible = currentAction instanceof EquipItemAction;
        } else {
            actionIcon.visible = false;
            slotIcon.visible = false;
        }

        dna = DnaMap.get(selectedItem.dnaId);
        name.setText(QualityUtils.getName(dna, Translate.translate(dna), itemState.name, itemState.quality));

        energyProgressBar.visible = dna.ammoDna > 0;

        // Bars show the current value as a fraction of the Dna maximum, for example health 30 of
        // 40 gives 0.75.
        healthProgressBar.position = (float) itemState.health / (float) dna.health;
        energyProgressBar.position = (float) itemState.energy / (float) dna.energy;

        //slot icon
        final byte equip = dna.equip;

        // Branches are checked in order, so an item held at equippedAt 5 or 6, or of hand equip
        // type, gets the hand icon before the head, body or legs checks; if no branch matches, the
        // drawable from the previous selection stays.
        if (selectedItem.equippedAt == 0 && equip == EquipType.None) {
            // An item that is neither equipped nor equippable gets the hand icon only when its
            // actions include the Throw flag.
            if (ActionType.match(dna.actions, ActionType.Throw)) {
                slotIcon.drawable = Assets.hud.slotEquipHand;
            }
        } else if (selectedItem.equippedAt == 5) {
            slotIcon.drawable = Assets.hud.slotEquipHand;
        } else if (selectedItem.equippedAt == 6) {
            slotIcon.drawable = Assets.hud.slotEquipHand;
        } else if (equip == EquipType.Hand) {
            slotIcon.drawable = Assets.hud.slotEquipHand;
        } else if (selectedItem.equippedAt == 4 || equip == EquipType.Head) {
            slotIcon.drawable = Assets.hud.slotEquipHead;
        } else if (selectedItem.equippedAt == 3 || equip == EquipType.Body) {
            slotIcon.drawable = Assets.hud.slotEquipBody;
        } else if (selectedItem.equippedAt == 2 || equip == EquipType.Legs) {
            slotIcon.drawable = Assets.hud.slotEquipLegs;
        }

        //stats
        final float quality = itemState.quality;

        // Health is never hidden, even at zero, while the other badges hide when their rounded-up
        // value is 0; only the two heal values are scaled by quality, e.g. healthHeal 10 at
        // quality 0.5 shows 5.
        healthStats.setValue(dna.health, false);
        addLifeStats.setValue(dna.healthHeal * quality, true);
        addEnergyStats.setValue(dna.energyHeal * quality, true);
        damageStats.setValue(dna.healthDamage, true);
        defenseStats.setValue(dna.defense, true);

        final float size = 55;

        // Each badge is placed at the running offset, which grows by 55 only when the badge is
        // visible; with damage hidden, defense lands at 55 right after health, and later badges
        // shift left likewise.
        float pos = 0;
        healthStats.x.set(pos, (byte) 0);
        if (healthStats.visible) pos += size;

        damageStats.x.set(pos, (byte) 0);
        if (damageStats.visible) pos += size;

        defenseStats.x.set(pos, (byte) 0);
        if (defenseStats.visible) pos += size;

        addLifeStats.x.set(pos, (byte) 0);
        if (addLifeStats.visible) pos += size;

        addEnergyStats.x.set(pos, (byte) 0);
        if (addEnergyStats.visible) pos += size;

        // The group is made visible on the first selection and invalidated after the badges are
        // repositioned.
        statsGroup.visible = true;
        statsGroup.invalidate();
    }

}
