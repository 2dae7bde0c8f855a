/*
 * One panel in an expanded row's recipe list, used for ingredient recipes. Each refresh rebuilds
 * one line per ingredient with its icon and text. The text reads "available/required name", or
 * just the name when no amount is required. A line is red when that ingredient is short. After
 * rebuilding, the panel lays out the lines and sizes itself to fit them, never going below 80. A
 * drag while the recipe is available starts the same Marker-carrying drag as the other recipe
 * views.
 */
package fabrica.game.hud.craft.build;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.api.action.Marker;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.game.hud.craft.model.CraftIngredient;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.i18n.Translate;

public class BuildRecipeIngredientPanel extends UICollectionViewItemButton<CraftRecipe> {
    private UIStack itemsGroup;
    private UIImage dragIcon;

    public BuildRecipeIngredientPanel() {
        super(Assets.hud.buttonRecipeUp, Assets.hud.buttonRecipeDown);
        margin(10, 0, 10, 10);

        itemsGroup = add(new UIStack());
        itemsGroup.margin(10);
        itemsGroup.spacing = 2;

        listener = new UIListener() {
            @Override
            public void onDrag(UIControl sender, float x, float y, int pointer) {
                // A drag starts only when the whole recipe is available, not just some of its
                // ingredients.
                if (item.isAvailable() && dragging == null) {
                    dragging = C.game.dragging;
                    Marker marker = new Marker();
                    marker.recipeDnaId = item.craftDna.dna.id;
                    marker.recipeIndex = item.recipeIndex;
                    C.game.dragging.start(item.craftDna.dna, (byte) 16, 1, marker, pointer, true);
                }
            }
        };

        dragIcon = add(new UIImage(Assets.hud.iconDragAndDrop));
        dragIcon.setSize(50, 50);
        dragIcon.x.right(10);
        dragIcon.y.bottom(10);
    }

    @Override
    public void refresh() {
        dragIcon.visible = item.isAvailable();
        // The lines are removed before rebuilding, so repeated refreshes do not add duplicates.
        itemsGroup.clear();

        for (CraftIngredient ingredient : item.ingredients) {
            UIGroup group = itemsGroup.add(new UIGroup());
            group.height.set(40);

            UIIcon icon = new UIIcon(Assets.icons.findByDna(ingredient.dna));
            icon.setSize(40, 40);

            String text;
            // E.g. 2 available of 5 required gives "2/5 " followed by the translated name. Zero or
            // negative required amounts skip the counts.
            if (ingredient.amountRequired > 0) {
                text = ingredient.amountAvailable + "/" + ingredient.amountRequired + " " + Translate.translate(ingredient.dna);
            } else {
                text = Translate.translate(ingredient.dna);
            }

            UILabel itemLabel = new UILabel(text, Assets.font.light);
            itemLabel.vAlignment = UILabel.VAlignment.CENTER;
            itemLabel.height.fill();
            // The 50 left margin keeps the text clear of the 40-wide icon.
            itemLabel.marginLeft = 50;

            group.add(icon);
            group.add(itemLabel);

            // Colour follows each ingredient's own availability, so a recipe can show a mix of
            // white and red lines.
            if (ingredient.isAvailable()) {
                itemLabel.color(Color.WHITE);
            } else {
                itemLabel.color(Color.RED);
            }
        }

        // The stack is laid out here so that height.value reflects the new lines before it is read
        // below.
        itemsGroup.layout();

        // adjust the item height
        float itemsHeight = itemsGroup.height.value + itemsGroup.marginBottom + itemsGroup.marginTop;
        // Short recipes are padded up to 80 and their lines pushed 10 down. E.g. a stack 50 tall
        // plus 10 above and below is 70, so the panel becomes 80. Taller content sets the panel to
        // its own measured height with no offset.
        if (itemsHeight < 80) {
            itemsGroup.y.top(10);
            height.set(80);
        } else {
            itemsGroup.y.top(0);
            height.set(itemsHeight);
        }
        // Marks the panel for layout after its height changed, so the containing list picks up the
        // new size.
        invalidate();
    }
}
