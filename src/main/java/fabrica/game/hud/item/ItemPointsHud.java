/*
 * A 55 by 25 badge pairing a 25 by 25 icon, chosen by skill type, with a number label to its
 * right. The setters skip work when the new value equals the cached one.
 */
package fabrica.game.hud.item;

import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;

public class ItemPointsHud extends UIGroup {
    private final UIIcon icon;
    private final UILabel label;

    public static enum SkillType {
        Health, Energy,
        Damage, Defense, AddLife, AddEnergy,
        Rate,
    }

    public ItemPointsHud(SkillType type) {
        width.set(55);
        height.set(25);

        icon = new UIIcon();
        icon.width.set(25);
        icon.height.set(25);
        if (type == SkillType.Damage) icon.drawable = Assets.icons.badgeAttack;
        else if (type == SkillType.Defense) icon.drawable = Assets.icons.badgeDefense;
        else if (type == SkillType.AddLife) icon.drawable = Assets.icons.badgeAddLife;
        else if (type == SkillType.AddEnergy) icon.drawable = Assets.icons.badgeAddEnergy;
        else if (type == SkillType.Health) icon.drawable = Assets.icons.badgeHealth;
        else if (type == SkillType.Energy) icon.drawable = Assets.icons.badgeEnergy;
        else if (type == SkillType.Rate) icon.drawable = Assets.icons.badgeRate;

        label = new UILabel("", Assets.font.light);
        label.x.set(icon.width.value, (byte) 0);
        label.y.bottom(3);

        add(icon);
        add(label);
    }

    /**
     * Last shown value; -1 means none yet, so the first call with any other value updates the
     * label.
     */
    public short value = -1;

    public boolean setValue(short v) {
        if (v != value) {
            value = v;
            label.setText(value + "");
            return true;
        }

        return false;
    }

    /**
     * The float is compared with the truncated short, so 2.5 differs from a stored 2 and relabels
     * on every call.
     */
    public boolean setDecimalValue(float v) {
        if (v != value) {
            value = (short) v;
            label.setText(String.format("%.1f", v));
            return true;
        }

        return false;
    }

    public void setValue(float v, boolean hideWhenEmpty) {
        // Rounds up before caching, so 0.2 shows as 1; visibility changes only when the rounded
        // value changes.
        final short p = (short) Math.ceil(v);

        if (p != value) {
            value = p;
            label.setText(value + "");

            if (hideWhenEmpty && value == 0) {
                visible = false;
            } else {
                visible = true;
            }
        }
    }

    /**
     * Leaves value untouched, so a later numeric setter given the cached value keeps this text.
     */
    public void setTextValue(String text) {
        label.setText(text);
        visible = true;
    }

}
