/*
 * Panel for one craftable item: a text block with the item's stats and a list of ingredients
 * compared against what the player carries, plus a price label. The constructor only places the
 * controls. refresh must be called to fill them. It reads C.context.player's container, merges
 * stacks of the same item into a map, rebuilds one 40 px row per ingredient and sets the panel
 * height from the result. getFirstMissingIngredientUI then gives the first ingredient the player
 * lacks, so a scroll view can bring it into sight.
 */
package fabrica.game.hud.control;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.Recipe;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.ContainerType;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIStack;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;

import java.util.HashMap;

public class CraftRecipePanel extends UIGroup {
    private final UILabel description = new UILabel("", Assets.font.normal);
    private final UIStack itemsGroup;
    private UIControl firstMissingIngredientUI;
    private Recipe recipe;
    public Dna dna;

    public CraftRecipePanel(Dna dna, Recipe recipe) {
        // descriptor group
        description.x.set(10, (byte) 0);
        description.y.set(0, (byte) 1);    // at top
        description.height.set(30);
        add(description);

        // items group, left aligned
        itemsGroup = add(new UIStack());
        itemsGroup.y.bottom(5);

        // items
        this.recipe = recipe;
        this.dna = dna;
    }

    //=====================================================
    public void refresh() {
        // Cleared so that a row from a previous refresh is never returned after the contents
        // change.
        firstMissingIngredientUI = null;
        float topPadding = 0;

        // item description
        StringBuilder sb = describeDna(dna);
        if (sb.length() > 0) {
            description.setText(sb.toString());
            description.visible = true;
            // Text height is measured at the current panel width, so width must be set before
            // refresh. The 15 px gap is added to the panel height further down.
            topPadding = description.setToTextHeight(width.value) + 15;
        } else description.visible = false;

        // fill a hash map with available ingredients in container
        LocalEntity player = C.context.player;
        HashMap<Dna, ItemState> itemMap = new HashMap<Dna, ItemState>();
        // With no container the map stays empty, and every ingredient with a required amount reads
        // 0.
        if (player.containerState != null) {
            for (int i = 0; i < player.containerState.size; i++) {
                ItemState item = player.containerState.items[i];
                Dna itemDna = DnaMap.get(item.dnaId);
                // Stacks of the same item are summed into one copy, for example stacks of 3 and 5
                // give 8. The copy is needed because the amounts are added up here, and adding
                // into the player's own item would change its container.
                if (itemMap.containsKey(itemDna)) {
                    itemMap.get(itemDna).amount += item.amount;
                } else {
                    ItemState copyItem = new ItemState();
                    copyItem.copyFrom(item);
                    itemMap.put(itemDna, copyItem);
                }
            }
        }

        itemsGroup.clear();
        int col = 0, row = 0;

        // Ingredients are a flat array of pairs: required amount, then item id. For example, {2,
        // 101, 1, 205} gives two rows. The length - 1 bound skips a trailing odd element.
        for (int i = 0; i < recipe.ingredients.length - 1; i += 2) {
            short amountRequired = recipe.ingredients[i];
            int ingredientDnaId = recipe.ingredients[i + 1];
            Dna ingredientDna = DnaMap.get(ingredientDnaId);

            // ingredient icon
            UIIcon icon = new UIIcon(Assets.icons.findByDna(ingredientDna));
            icon.setSize(40, 40);

            // ingredient label
            int availableAmount = getAvailableAmount(itemMap, ingredientDna, amountRequired);
            String text;
            // A required amount of 0 shows only the ingredient name, without any count.
            if (amountRequired > 0)
                text = availableAmount + "/" + amountRequired + " " + Translate.translate(ingredientDna);
            else
                text = Translate.translate(ingredientDna);
            UILabel item = new UILabel(text, Assets.font.normal);
            item.height.set(40);
            item.marginLeft = 50;

            // ingredient group
            UIGroup g = new UIGroup();
            g.add(icon);
            g.add(item);

            // not enough
            if(availableAmount < amountRequired) {
                item.color(Color.RED);
                if(firstMissingIngredientUI == null) // scroll panel up to this item
                    firstMissingIngredientUI = item;
            }

            addIngredient(g, col, row);
            // Only row advances and col stays 0, so ingredients stack in one column.
            row += 1;
        }

        // price
        if(recipe.price > 0) {
            PriceLabel priceLabel = itemsGroup.add(new PriceLabel());
            priceLabel.x.left(10);
            priceLabel.setGamePrice(recipe.price);
        }

        itemsGroup.layout();
        // Panel height is the ingredient list plus the description padding plus the bottom margin.
        height.set(itemsGroup.height.value + topPadding + marginBottom);

        invalidate();
    }

    //==============================================================
    private void addIngredient( UIControl control, int col, int row ) {
        float w = width.value;
        float h = 40;
        control.x.set( 0, (byte) 0);
        // Each row is 40 px tall, so row 2 sits 80 px from its anchor edge and spans the full
        // panel width.
        control.y.set( row * h, (byte) 1);
        control.height.set( h );
        control.width.set( w );
        itemsGroup.add(control);
    }

    //===============================================
    private StringBuilder describeDna(Dna dna) {
        // Appends one line per applicable stat, each ended with a newline, in a fixed order. An
        // item with none of them returns an empty builder, which hides the description in refresh.
        StringBuilder sb = new StringBuilder();

        //----------------------------------------------------------
        if (dna.healthHeal > 0) {
            // When equip is Hand, heal is shown per second as healthHeal / rate; otherwise the flat
            // amount is shown. The energy block below follows the same rule.
            if(dna.equip == EquipType.Hand)
                sb.append( Translate.translateFormat( "RecipeHud.Item.HealthHealPerSecond", (float)dna.healthHeal / dna.rate ) );
            else
                sb.append(Translate.translateFormat("RecipeHud.Item.HealthHeal", dna.healthHeal));
            sb.append("\n");
        }

        //----------------------------------------------------------

        if (dna.energyHeal > 0) {
            if(dna.equip == EquipType.Hand)
                sb.append( Translate.translateFormat( "RecipeHud.Item.EnergyHealPerSecond", (float)dna.energyHeal / dna.rate ) );
            else
                sb.append(Translate.translateFormat("RecipeHud.Item.EnergyHeal", dna.energyHeal));
            sb.append("\n");
        }

        //----------------------------------------------------------
        if (dna.healthDamage > 0) {
            // Explosives show damage and range; items with the Throw action flag show throw damage;
            // everything else shows damage / rate as attack.
            if(dna.explosionRange > 0) {
                sb.append(Translate.translateFormat("RecipeHud.Item.ExplosionDamage", dna.healthDamage));
                sb.append("\n");
                sb.append(Translate.translateFormat("RecipeHud.Item.ExplosionRange", dna.explosionRange));
            } else if(ActionType.match(dna.actions, ActionType.Throw)) {
                sb.append(Translate.translateFormat("RecipeHud.Item.ThrowDamage", dna.healthDamage));
            } else
                sb.append(Translate.translateFormat("RecipeHud.Item.Attack", (float)dna.healthDamage / dna.rate));
            sb.append("\n");
        }

        //----------------------------------------------------------
        if (dna.defense > 0) {
            sb.append(Translate.translateFormat("RecipeHud.Item.Defense", dna.defense));
            sb.append("\n");
        }

        //----------------------------------------------------------
        if (dna.container != ContainerType.None) {
            sb.append(Translate.translateFormat("RecipeHud.Item.MaxWeight", dna.maxWeight));
            sb.append("\n");
        }

        // Security 1 and 2 add a player or clan line; any other value adds nothing.
        if(dna.security == 1) {
            sb.append( Translate.translate("RecipeHud.Item.SecurityPlayer") );
            sb.append("\n");
        }else if(dna.security == 2) {
            sb.append( Translate.translate("RecipeHud.Item.SecurityClan") );
            sb.append("\n");
        }

        if(dna.respawner) {
            sb.append( Translate.translate("RecipeHud.Item.Respawner") );
            sb.append("\n");
        }

        // The item's own description is looked up by a key built from its name and added only when
        // that key exists in Translate.
        if( Translate.contains("dna." + dna.name + ".Description") ) {
            sb.append(Translate.translate("dna." + dna.name + ".Description"));
            sb.append("\n");

        }

        return sb;
    }

    //=====================================================
    private int getAvailableAmount(HashMap<Dna, ItemState> itemMap, Dna ingredientDna, int amountRequired) {
        // Results: not carried and amount needed gives 0; carried gives its amount; an amount of 0
        // with none or zero carried gives -1, which still counts as missing in refresh.
        int result = -1;
        ItemState ingredient = itemMap.get(ingredientDna);
        if (ingredient == null) {
            if (amountRequired != 0) result = 0;
        } else {
            if (amountRequired == 0) {
                if (ingredient.amount != 0) result = ingredient.amount;
            } else {
                result = ingredient.amount;
            }
        }
        return result;
    }

    //=====================================================
    public UIControl getFirstMissingIngredientUI() {
        // Falls back to the whole list when nothing is missing, so callers always get a control to
        // scroll to.
        return firstMissingIngredientUI != null ? firstMissingIngredientUI : itemsGroup;
    }
}
