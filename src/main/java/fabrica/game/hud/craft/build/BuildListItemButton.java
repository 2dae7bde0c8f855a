/*
 * One row of the build list. It shows the item's icon, class badge and translated name, a compact
 * preview of its main recipe, and a drag handle when that recipe can be used. Tapping the row
 * toggles an expanded state. The row then grows to show every recipe, each drawn by a panel chosen
 * by recipe type. Only one row is expanded at a time, across all instances, through the static
 * lastExpanded. Dragging the row while the main recipe is available starts a game drag. That drag
 * carries a Marker with the DNA id and the recipe index, the same way the recipe panels do.
 */
package fabrica.game.hud.craft.build;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.api.action.Marker;
import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UICollectionViewItemGroup;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.game.hud.craft.model.CraftDna;
import fabrica.game.hud.craft.model.CraftIngredient;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.i18n.Translate;

public class BuildListItemButton extends UICollectionViewItemGroup<CraftDna> {
    private static final int HEIGHT = 130;
    private boolean expanded;
    /**
     * Extra height added to the row in both states. A collapsed row is 130 + 10 = 140 tall.
     */
    private float padding = 10;
    /**
     * The background swaps between the up and down images as the row collapses and expands.
     */
    private UIImage bg = add(new UIImage(Assets.hud.buttonCraftUp));
    private final UIIcon icon;
    private UIIcon badge;
    private final UILabel name;
    private final UIStack mainRecipePanel;
    private UIImage dragIcon;
    private UIListView<CraftRecipe> recipeListView;
    private CraftRecipe mainRecipe;
    /**
     * Shared by every row in every tab, so expanding any row collapses the one expanded before it,
     * even in another category.
     */
    private static BuildListItemButton lastExpanded;

    public BuildListItemButton(float buttonWidth) {
        touchable = true;
        width.set(buttonWidth);
        height.set(HEIGHT);

        UIGroup mainPanel = add(new UIGroup());
        mainPanel.y.top(0);
        mainPanel.margin(25, 10, 25, 10);
        mainPanel.height.set(HEIGHT);
        mainPanel.touchable = true;
        // Taps and drags are handled on the top panel, not the whole row, so input on the expanded
        // recipe list reaches the recipe panels instead.
        mainPanel.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }

            @Override
            public void onDrag(UIControl sender, float x, float y, int pointer) {
                // dragging == null stops a second drag from starting while this control already
                // holds one. No drag starts when there is no main recipe or it is unavailable.
                if (mainRecipe != null && mainRecipe.isAvailable() && dragging == null) {
                    dragging = C.game.dragging;
                    Marker marker = new Marker();
                    marker.recipeDnaId = item.dna.id;
                    marker.recipeIndex = mainRecipe.recipeIndex;
                    C.game.dragging.start(item.dna, (byte) 16, 1, marker, pointer, true);
                }
            }
        };

        icon = new UIIcon();
        icon.setSize(100, 100);
        icon.y.center();
        icon.x.right(10);
        mainPanel.add(icon);

        badge = new UIIcon();
        badge.setSize(25, 25);
        badge.x.right(5);
        badge.y.top(5);
        // The badge is a child of the icon, so it is placed at the icon's top-right corner, not
        // the row's.
        icon.add(badge);

        name = new UILabel("", Assets.font.normal);
        name.y.top(10);
        name.marginRight = 110;
        name.vAlignment = UILabel.VAlignment.TOP;
        name.hAlignment = BitmapFont.HAlignment.LEFT;
        name.wrap = true;
        mainPanel.add(name);

        mainRecipePanel = new UIStack();
        mainRecipePanel.orientation = Orientation.Horizontal;
        // The preview shares the name's right margin, so neither runs under the 100-wide icon.
        mainRecipePanel.marginRight = name.marginRight;
        mainRecipePanel.y.bottom(10);
        mainRecipePanel.height.set(30);
        mainPanel.add(mainRecipePanel);

        dragIcon = new UIImage(Assets.hud.iconDragAndDrop);
        dragIcon.setSize(50, 50);
        dragIcon.x.right(-10);
        dragIcon.y.bottom(0);
        mainPanel.add(dragIcon);

        recipeListView = add(new UIListView<CraftRecipe>() {
            @Override
            protected UICollectionViewItem<CraftRecipe> createViewItem(CraftRecipe item) {
                // Ingredient and Marker recipes get their own panels. Every other type falls
                // through to the credit panel.
                return item.type == CraftRecipe.CraftRecipeType.Ingredients ? new BuildRecipeIngredientPanel() :
                    item.type == CraftRecipe.CraftRecipeType.Marker ? new BuildRecipeMarkerPanel() : new BuildRecipeCreditPanel();
            }
        });
        // Starts hidden. expand shows it only after the row has grown.
        recipeListView.visible = false;

        refresh();
    }

    @Override
    public void init(UICollectionView<CraftDna> owner, CraftDna item) {
        super.init(owner, item);
        // A row that is given an item always starts collapsed, whatever state it had before.
        collapse();
    }

    @Override
    public void refresh() {
        if (item != null) {
            icon.drawable = Assets.icons.findByDna(item.dna);
            badge.drawable = Assets.icons.findClassBadge(item.dna.id);
            // The badge is hidden when the DNA has no class badge.
            badge.visible = badge.drawable != null;

            name.setText(Translate.translate(item.dna));
            C.quests.applyHightlightEffect(this);

            // The recipe list is rebuilt on each refresh, so an expanded row shows the current
            // recipes.
            recipeListView.setItems(item.recipes);

            // find the best main recipe, the marker recipe is ignored
            mainRecipe = null;
            // Keeps the most recent non-marker recipe and stops at the first available non-marker recipe. For
            // [credit unavailable, ingredients available, marker] this picks ingredients. If
            // nothing is available, the last non-marker wins. If every recipe is a marker,
            // mainRecipe stays null.
            for (CraftRecipe recipe : item.recipes) {
                if (recipe.type != CraftRecipe.CraftRecipeType.Marker) {
                    mainRecipe = recipe;
                }
                if (recipe.type != CraftRecipe.CraftRecipeType.Marker && recipe.isAvailable()) {
                    // choose the available recipe
                    break;
                }
            }

            // Cleared on every refresh, so the preview is rebuilt from scratch and nothing stale
            // stays visible when mainRecipe is null.
            dragIcon.visible = false;
            mainRecipePanel.clear();

            if (mainRecipe != null) {
                dragIcon.visible = mainRecipe.isAvailable();
                if (mainRecipe.type == CraftRecipe.CraftRecipeType.GameCurrency) {
                    // Game Credit
                    UIIcon icon = new UIIcon(Assets.icons.badgeGameCurrency);
                    icon.setSize(25, 25);
                    UILabel label = new UILabel("" + mainRecipe.requiredCredit, Assets.font.normal);
                    label.height.fill();
                    mainRecipePanel.add(icon);
                    mainRecipePanel.add(label);

                    if (mainRecipe.isAvailable()) {
                        label.color(Color.WHITE);
                    } else {
                        label.color(Color.RED);
                    }
                } else if (mainRecipe.type == CraftRecipe.CraftRecipeType.PremiumCurrency) {
                    // Premium Credit
                    UIIcon icon = new UIIcon(Assets.icons.badgePremiumCurrency);
                    icon.setSize(25, 25);
                    UILabel label = new UILabel("" + mainRecipe.requiredCredit, Assets.font.normal);
                    label.height.fill();
                    mainRecipePanel.add(icon);
                    mainRecipePanel.add(label);

                    if (mainRecipe.isAvailable()) {
                        label.color(Color.WHITE);
                    } else {
                        label.color(Color.RED);
                    }
                } else if (mainRecipe.type == CraftRecipe.CraftRecipeType.Ingredients) {
                    // Caps the preview at three ingredient icons. max drops 3 to 2 to 1 to 0. On
                    // the third icon it reaches 0, so an ellipsis label is added and the loop
                    // stops.
                    int max = 3;
                    for (CraftIngredient ingredient : mainRecipe.ingredients) {
                        UIIcon icon = new UIIcon(Assets.icons.findByDna(ingredient.dna));
                        icon.setSize(35, 35);
                        icon.marginRight = 3;
                        // Ingredients with no positive required amount show only an icon, without
                        // a count.
                        if (ingredient.amountRequired > 0) {
                            UILabel label = new UILabel("" + ingredient.amountRequired, Assets.font.light);
                            label.y.top(-4);
                            label.x.left(-4);
                            icon.add(label);
                        }

                        mainRecipePanel.add(icon);
                        if (--max <= 0) {
                            // The last icon loses its spacing so the ellipsis sits tight against
                            // it.
                            icon.marginRight = 0;
                            UILabel label = new UILabel("...", Assets.font.light);
                            label.marginLeft = -2;
                            mainRecipePanel.add(label);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void collapse() {
        // A row that is already collapsed does nothing, so repeat calls from init or from another
        // row's expand are harmless.
        if (expanded) {
            expanded = false;
            height.set(HEIGHT + padding);
            recipeListView.visible = false;
            bg.drawable = Assets.hud.buttonCraftUp;
            // Neighbouring rows are relaid out only after the shrink animation ends.
            animate(0.1f, new Runnable() {
                @Override
                public void run() {
                    getOwner().refreshLayout();
                }
            });
        }
    }

    private void expand() {
        if (!expanded) {
            // The previous row collapses first, so only one row is open at any time.
            if (lastExpanded != null) {
                lastExpanded.collapse();
            }
            lastExpanded = this;

            expanded = true;
            // The new height depends on the recipe list's current height. E.g. a list 200 tall
            // gives 130 + 200 + 10 = 340.
            height.set(HEIGHT + recipeListView.height.value + padding);
            animate(0.1f, new Runnable() {
                @Override
                public void run() {
                    // The recipe list appears only once the grow animation finishes, so it is not
                    // drawn over rows below that have not moved yet.
                    recipeListView.visible = true;
                }
            });
            bg.drawable = Assets.hud.buttonCraftDown;
            // Unlike collapse, the owner relays out immediately, so rows below start moving down
            // at once.
            getOwner().refreshLayout();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public UIIcon getIcon() {
        return icon;
    }

    public UIListView<CraftRecipe> getRecipeListView() {
        return recipeListView;
    }
}
