/*
 * A recipe row paid in game or premium currency. refresh shows the matching badge and the required
 * amount, in white when the recipe is available and red when not. Tapping an available recipe
 * sends a Build for the crafter and recipe index from a background thread after a 350 ms pause,
 * then closes the dialogs and clears the selection. Tapping an unavailable one opens the store for
 * the needed currency.
 */
package fabrica.game.hud.craft.marker;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.api.action.Build;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.i18n.Translate;

public class MarkerRecipeCreditButton extends UICollectionViewItemButton<CraftRecipe> {
    private UIIcon icon;
    private UILabel label;

    public MarkerRecipeCreditButton() {
        super(Assets.hud.buttonCraftUp, Assets.hud.buttonCraftDown);
        height.set(80f);

        icon = add(new UIIcon());
        icon.setSize(25, 25);
        icon.x.left(10);
        icon.y.center();

        label = add(new UILabel("", Assets.font.normal));
        label.height.fill();
        label.marginLeft = 45;

        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                if (item.isAvailable()) {
                    final Build build = new Build();
                    // The crafter's id is sent as the marker id, paired with this recipe's index.
                    build.markerId = item.craftDna.crafter.id;
                    build.recipeIndex = item.recipeIndex;
                    // The send runs on its own thread so the 350 ms sleep does not block the UI.
                    // If the sleep is interrupted, the Build is still sent.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(350);
                            } catch (InterruptedException ignored) {
                            }
                            C.session.send((byte) 32, build);
                        }
                    }.start();
                    // These run right after the thread starts, so the dialog is gone before the
                    // delayed send.
                    C.gameHud.closeAllDialogs();
                    C.context.setSelected(null);
                } else if (item.type == CraftRecipe.CraftRecipeType.GameCurrency) {
                    C.gameHud.onToggleStore(CreditEnums.CurrencyType.GameCurrency);
                } else {
                    C.gameHud.onToggleStore(CreditEnums.CurrencyType.PremiumCurrency);
                }
            }
        };
    }

    @Override
    public void refresh() {
        // A type matching neither branch leaves the icon and label as they were.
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
