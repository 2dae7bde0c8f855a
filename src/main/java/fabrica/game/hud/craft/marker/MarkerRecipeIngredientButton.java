/*
 * A recipe row paid in items. refresh rebuilds one icon-and-label line per ingredient, then sizes
 * the button to its content with a minimum of 80. Tapping an available recipe closes the dialogs
 * and clears the selection, then sends a Build for the crafter and recipe index from a background
 * thread after 350 ms. Tapping an unavailable recipe does nothing.
 */
package fabrica.game.hud.craft.marker;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.api.action.Build;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.game.hud.craft.model.CraftIngredient;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.i18n.Translate;

public class MarkerRecipeIngredientButton extends UICollectionViewItemButton<CraftRecipe> {
    private UIStack itemsGroup;

    public MarkerRecipeIngredientButton() {
        super(Assets.hud.buttonCraftUp, Assets.hud.buttonCraftDown);

        itemsGroup = add(new UIStack());
        itemsGroup.margin(10);
        itemsGroup.spacing = 2;

        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                if (item.isAvailable()) {
                    final Build build = new Build();
                    build.markerId = item.craftDna.crafter.id;
                    build.recipeIndex = item.recipeIndex;
                    C.gameHud.closeAllDialogs();
                    C.context.setSelected(null);
                    new Thread() {
                        @Override
                        public void run() {
                            // An interrupted sleep is swallowed and the Build is still sent.
                            try {
                                sleep(350);
                            } catch (InterruptedException ignored) {
                            }
                            C.session.send((byte) 32, build);
                        }
                    }.start();
                }
            }
        };
    }

    @Override
    public void refresh() {
        // Rows are rebuilt from scratch on each refresh, so a changed ingredient list never leaves
        // stale lines.
        itemsGroup.clear();

        for (CraftIngredient ingredient : item.ingredients) {
            UIGroup group = itemsGroup.add(new UIGroup());
            group.height.set(40f);

            UIIcon icon = new UIIcon(Assets.icons.findByDna(ingredient.dna));
            icon.setSize(40, 40);

            String text;
            // With a requirement, the text reads available/required and then the name, for example
            // 3/5 before the name. With no requirement, only the name shows.
            if (ingredient.amountRequired > 0) {
                text = ingredient.amountAvailable + "/" + ingredient.amountRequired + " "
                        + Translate.translate(ingredient.dna);
            } else {
                text = Translate.translate(ingredient.dna);
            }

            UILabel itemLabel = new UILabel(text, Assets.font.light);
            itemLabel.vAlignment = UILabel.VAlignment.CENTER;
            itemLabel.height.fill();
            // The left margin of 50 clears the 40-wide icon with 10 to spare.
            itemLabel.marginLeft = 50;

            group.add(icon);
            group.add(itemLabel);

            // Colour follows each ingredient's own availability, so one missing item shows red
            // while the rest stay white.
            if (ingredient.isAvailable()) {
                itemLabel.color(Color.WHITE);
            } else {
                itemLabel.color(Color.RED);
            }
        }

        // Layout runs first so the stack's height includes the new rows before it is measured.
        itemsGroup.layout();
        float itemsHeight = itemsGroup.height.value + itemsGroup.marginBottom + itemsGroup.marginTop;
        // Short lists sit in a fixed height of 80: a stack 60 tall with margins is offset 10 from
        // the top. A stack 144 tall sets the button to 144 with no offset.
        if (itemsHeight < 80) {
            itemsGroup.y.top(10);
            height.set(80f);
        } else {
            itemsGroup.y.top(0);
            height.set(itemsHeight);
        }
        invalidate();
    }
}
