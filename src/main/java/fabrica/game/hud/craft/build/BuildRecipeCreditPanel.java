/*
 * One panel in an expanded row's recipe list, used for currency recipes. It is always 80 tall and
 * shows a currency badge with the translated cost. The text turns red when the recipe is not
 * available, and the drag handle shows only when it is. Tapping an unavailable recipe opens the
 * store for its currency. Dragging an available one starts the same Marker-carrying drag as the
 * row itself.
 */
package fabrica.game.hud.craft.build;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.api.action.Marker;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.i18n.Translate;

public class BuildRecipeCreditPanel extends UICollectionViewItemButton<CraftRecipe> {
    private UIIcon icon;
    private UILabel label;
    private UIImage dragIcon;

    public BuildRecipeCreditPanel() {
        super(Assets.hud.buttonRecipeUp, Assets.hud.buttonRecipeDown);
        margin(10, 0, 10, 10);
        height.set(80);

        icon = add(new UIIcon());
        icon.setSize(25, 25);
        icon.x.left(10);
        icon.y.center();

        label = add(new UILabel("", Assets.font.light));
        label.height.fill();
        label.marginLeft = 45;

        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // if there's no enough credit, open the store
                if (!item.isAvailable()) {
                    // Every type other than GameCurrency opens the premium store, which includes
                    // any non-currency type that reaches this panel.
                    if (item.type == CraftRecipe.CraftRecipeType.GameCurrency)
                        C.gameHud.onShowStore(CreditEnums.CurrencyType.GameCurrency);
                    else
                        C.gameHud.onShowStore(CreditEnums.CurrencyType.PremiumCurrency);
                }
            }

            @Override
            public void onDrag(UIControl sender, float x, float y, int pointer) {
                // The dragging check keeps one drag per control. The marker records which recipe
                // of the DNA was used, through recipeIndex.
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
        dragIcon.y.center();
    }

    @Override
    public void refresh() {
        dragIcon.visible = item.isAvailable();
        // Only the two currency types set the icon and text. For any other type they keep whatever
        // they last showed.
        if (item.type == CraftRecipe.CraftRecipeType.GameCurrency) {
            icon.drawable = Assets.icons.badgeGameCurrency;
            label.setText(Translate.translateFormat("RecipeHud.GameCredit", item.requiredCredit));
        } else if (item.type == CraftRecipe.CraftRecipeType.PremiumCurrency) {
            icon.drawable = Assets.icons.badgePremiumCurrency;
            label.setText(Translate.translateFormat("RecipeHud.PremiumCredit", item.requiredCredit));
        }

        if (item.isAvailable()) {
            label.color(Color.WHITE);
        } else {
            label.color(Color.RED);
        }
    }
}
