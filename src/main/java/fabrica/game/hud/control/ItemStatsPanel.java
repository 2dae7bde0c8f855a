/*
 * Shows a horizontal row of stat labels for an item, a recipe result or an entity, each filled
 * from the Dna looked up by the state's dnaId. Every setValues variant first sets the panel
 * visible. For each label it then either writes a value through the label's setter or sets that
 * label's visible flag to false. Finally it calls layout() so the stack repositions what remains.
 * The same labels are reused from call to call, so each variant has to decide every label it cares
 * about, or a value from an earlier call stays on screen.
 */
package fabrica.game.hud.control;

import com.badlogic.gdx.math.MathUtils;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.EntityType;
import fabrica.api.type.Group;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIStack;
import fabrica.utils.CombatUtils;
import fabrica.utils.LevelUtils;

public class ItemStatsPanel extends UIStack {
    CombatUtils combatUtils = new CombatUtils();

    private AttributeLabel level;
    private AttributeLabel health;
    private AttributeLabel energy;
    private AttributeLabel damage;
    private AttributeLabel defense;
    private AttributeLabel addHealth;
    private AttributeLabel addEnergy;
    private AttributeLabel weight;
    private SpecialtyLabel specialty;

    public ItemStatsPanel () {
        orientation = Orientation.Horizontal;
        height.set(25);
        spacing = 10;

        // Labels are added in display order, so the row reads level, health, energy, damage,
        // defense, added health, added energy, weight, then specialty.
        level = add(new AttributeLabel());
        health = add(new AttributeLabel());
        energy = add(new AttributeLabel());
        damage = add(new AttributeLabel());
        defense = add(new AttributeLabel());

        addHealth = add(new AttributeLabel());
        addEnergy = add(new AttributeLabel());
        weight = add(new AttributeLabel());
        specialty = add(new SpecialtyLabel());
    }

    /**
     * Fills the row from an item's live state. Health shows state.health against dna.health, and
     * quality scales damage, defense and the two heal values. Level and specialty are always
     * hidden here.
     */
    public void setValues(ItemState state) {
        visible = true;

        Dna dna = DnaMap.get(state.dnaId);

        level.visible = false;
        specialty.visible = false;

        // Health appears only for a positive attackedBy value; otherwise the label is hidden so an
        // older value does not linger.
        if (dna.attackedBy > 0) {
            health.setHealth(state.health, dna.health);
        } else {
            health.visible = false;
        }

        if (Group.hasGroup(dna.healedBy, Group.Fixer) || dna.ammoDna > 0) {
            energy.setEnergy(state.energy, dna.energy);
        } else {
            energy.visible = false;
        }

        if (dna.healthDamage > 0) {
            // The int cast truncates the product. For example, healthDamage 10 at quality 0.85
            // gives 8.5, which shows as 8.
            int dmg = (int) (dna.healthDamage * state.quality);
            // A rate of exactly 1 shows a single damage value; any other rate uses the per-second
            // form with the rate passed along.
            if (dna.rate == 1) {
                damage.setDamage(dmg);
            } else {
                damage.setDamagePerSecond(dmg, dna.rate);
            }
        } else {
            damage.visible = false;
        }

        if (dna.defense > 0) {
            defense.setDefense((int) (dna.defense * state.quality));
        } else {
            defense.visible = false;
        }

        if (dna.healthHeal > 0) {
            addHealth.setAddHealth((int) (dna.healthHeal * state.quality));
        } else {
            addHealth.visible = false;
        }

        if (dna.energyHeal > 0) {
            addEnergy.setAddEnergy((int) (dna.energyHeal * state.quality));
        } else {
            addEnergy.visible = false;
        }

        // Weights of 1 or less are hidden, so only heavier items show a weight.
        if (dna.weight > 1) {
            weight.setWeight(dna.weight);
        } else {
            weight.visible = false;
        }

        layout();
    }

    /**
     * Variant for recipe previews. Health, energy and weight are hidden unconditionally. Damage
     * always uses the per-second form, even when rate is 1, and a specialty badge can appear next
     * to defense.
     */
    public void setValuesForRecipe(ItemState state) {
        visible = true;

        Dna dna = DnaMap.get(state.dnaId);

        level.visible = false;
        specialty.visible = false;

        health.visible = false;
        energy.visible = false;
        weight.visible = false;

        if (dna.healthDamage > 0) {
            int dmg = (int) (dna.healthDamage * state.quality);
            damage.setDamagePerSecond(dmg, dna.rate);
        } else {
            damage.visible = false;
        }

        if (dna.defense > 0) {
            defense.setDefense((int) (dna.defense * state.quality));
            // Specialty shows only when defense is positive and the Dna has a nonzero specialty;
            // in every other case it stays hidden from the reset above.
            if (dna.specialty != 0) {
                specialty.setSpecialty(dna);
            }
        } else {
            defense.visible = false;
        }

        if (dna.healthHeal > 0) {
            addHealth.setAddHealth((int) (dna.healthHeal * state.quality));
        } else {
            addHealth.visible = false;
        }

        if (dna.energyHeal > 0) {
            addEnergy.setAddEnergy((int) (dna.energyHeal * state.quality));
        } else {
            addEnergy.visible = false;
        }

        layout();
    }

    /**
     * Variant for world entities. Energy is always hidden, and health shows dna.health as both
     * current and maximum rather than a live value. Defense is read from the state instead of the
     * Dna.
     */
    public void setValues(EntityState state, boolean showHealth) {
        visible = true;

        Dna dna = DnaMap.get(state.dnaId);

        energy.visible = false;
        specialty.visible = false;
        level.visible = false;

        // Level appears only for player entities with positive xp, converted from xp by
        // LevelUtils.
        if (state.xp > 0 && EntityType.isPlayer(state.entityType)) {
            level.visible = true;
            level.setLevel(LevelUtils.level(state.xp));
        }

        if (showHealth && dna.attackedBy > 0) {
            health.setHealth(dna.health, dna.health);
        } else {
            health.visible = false;
        }

        if (dna.healthDamage > 0) {
            // Unlike the item variants, this rounds up. For example, healthDamage 10 at quality
            // 0.85 gives 8.5, which shows as 9.
            int dmg = MathUtils.ceil(dna.healthDamage * (state.quality));
            damage.setDamagePerSecond(dmg, dna.rate);
        } else {
            damage.visible = false;
        }

        if (state.defense > 0) {
            defense.setDefense(state.defense);
        } else {
            defense.visible = false;
        }

        if (dna.healthHeal > 0) {
            addHealth.setAddHealth((int) (dna.healthHeal * state.quality));
        } else {
            addHealth.visible = false;
        }

        if (dna.energyHeal > 0) {
            addEnergy.setAddEnergy((int) (dna.energyHeal * state.quality));
        } else {
            addEnergy.visible = false;
        }

        // Both the Pack action flag and a weight above 1 are required.
        if (ActionType.match(dna.actions, ActionType.Pack) && dna.weight > 1) {
            weight.setWeight(dna.weight);
        } else {
            weight.visible = false;
        }

        layout();
    }

    /**
     * Each setValues variant starts by hiding the level label, so calling one of them after this
     * can override what this sets.
     */
    public void setRequiredLevel (byte requiredLevel) {
        level.setRequiredLevel(requiredLevel);
        layout();
    }
}
