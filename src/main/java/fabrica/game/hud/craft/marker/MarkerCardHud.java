/*
 * A vertical card that shows one CraftDna: its translated title, icon, an optional description and
 * a list of its recipes. setDna fills each control from the dna, then calls refresh, which updates
 * the dna and redraws the recipe rows. Only after that does it run layout, so the stack measures
 * rows at their new heights. refresh reads craftDna, so it must not be called before the first
 * setDna.
 */
package fabrica.game.hud.craft.marker;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIStack;
import fabrica.game.hud.craft.model.CraftDna;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.i18n.Translate;
import fabrica.utils.DnaDescription;

public class MarkerCardHud extends UIStack {
    private CraftDna craftDna;
    private UILabel titleLabel;
    private UIIcon icon;
    private UILabel descriptionLabel;
    private UIListView<CraftRecipe> recipeListView;

    public MarkerCardHud() {
        margin(10);
        spacing = 1;

        titleLabel = add(new UILabel("", Assets.font.normal));
        titleLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        titleLabel.wrap = true;

        icon = add(new UIIcon());
        icon.setSize(75, 75);
        icon.x.center();

        descriptionLabel = add(new UILabel("", Assets.font.light));
        descriptionLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        descriptionLabel.wrap = true;

        recipeListView = add(new UIListView<CraftRecipe>() {
            @Override
            protected UICollectionViewItem<CraftRecipe> createViewItem(CraftRecipe item) {
                // Ingredient recipes get a row listing the items; every other recipe type gets the
                // credit button.
                return item.type == CraftRecipe.CraftRecipeType.Ingredients ? new MarkerRecipeIngredientButton() :
                        new MarkerRecipeCreditButton();
            }
        });
    }

    public void setDna(CraftDna craftDna) {
        this.craftDna = craftDna;

        titleLabel.setText(Translate.translate(craftDna.dna));
        titleLabel.setToTextHeight(300);

        icon.drawable = Assets.icons.findByDna(craftDna.dna);

        StringBuilder sb = DnaDescription.describe(craftDna.dna, C.context.player);
        // An empty description hides the label instead of leaving a blank line in the stack.
        if (sb.length() > 0) {
            descriptionLabel.setText(sb.toString());
            descriptionLabel.visible = true;
            descriptionLabel.setToTextHeight(300);
        } else {
            descriptionLabel.visible = false;
        }

        recipeListView.setItems(craftDna.recipes);
        refresh();
        layout();
        invalidate();
    }

    public void refresh() {
        // The dna is updated before the rows refresh, so the rows read its state after the update.
        craftDna.update();
        recipeListView.refreshContent();
    }
}
