/*
 * Card for one morph recipe in the MorphHud list, showing the resulting DNA's name, icon and
 * description plus a grid of the required ingredients or a single currency slot. refresh() picks
 * the card's main recipe from the item's recipes, preferring an ingredient recipe over currency
 * ones, and sizes the grid from it. A tap selects one more unit, up to the amount available. If at
 * least one unit is selected, the tap sends a Craft request built from the item's crafter, DNA and
 * recipe index, logs an analytics event and closes all dialogs.
 */
package fabrica.game.hud.craft;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Craft;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGridView;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.game.hud.craft.model.CraftDna;
import fabrica.game.hud.craft.model.CraftIngredient;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.i18n.Translate;
import fabrica.utils.DnaDescription;

import java.util.ArrayList;

public class MorphListCard extends UICollectionViewItemButton<CraftDna> {

    private final UIIcon icon;
    private UILabel descriptionLabel;
    private UIImage ingredientsBg;
    private UIGridView<CraftIngredient> ingredientsView;
    private final UILabel name;
    /**
     * Recipe chosen by refresh(); while it is null, taps do nothing and the ingredient grid is
     * hidden.
     */
    private CraftRecipe mainRecipe;

    public MorphListCard(final float width, final float height) {
        super(Assets.hud.buttonCraftUp, Assets.hud.buttonCraftDown);
        this.width.set(width);
        this.height.set(height);
        final UIStack mainPanel = this.add(new UIStack());
        mainPanel.spacing = 12.0f;
        mainPanel.y.top(0.0f);
        mainPanel.margin(10.0f);
        this.name = new UILabel("", Assets.font.normal);
        this.name.marginLeft = 10.0f;
        this.name.marginRight = 10.0f;
        this.name.vAlignment = UILabel.VAlignment.BOTTOM;
        this.name.hAlignment = BitmapFont.HAlignment.CENTER;
        this.name.wrap = true;
        mainPanel.add(this.name);
        this.icon = new UIIcon();
        this.icon.setSize(100.0f, 100.0f);
        this.icon.x.center();
        mainPanel.add(this.icon);
        this.descriptionLabel = new UILabel("", Assets.font.light);
        this.descriptionLabel.height.set(50.0f);
        this.descriptionLabel.marginLeft = 10.0f;
        this.descriptionLabel.marginRight = 10.0f;
        this.descriptionLabel.vAlignment = UILabel.VAlignment.BOTTOM;
        this.descriptionLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        this.descriptionLabel.wrap = true;
        mainPanel.add(this.descriptionLabel);
        final UIGroup ingredientsPanel = mainPanel.add(new UIGroup());
        ingredientsPanel.height.set(100.0f);
        (this.ingredientsBg = ingredientsPanel.add(new UIImage(Assets.hud.slot))).opacity = 0.25f;
        this.ingredientsBg.x.center();
        this.ingredientsBg.y.center();
        this.ingredientsView = ingredientsPanel.add(new UIGridView<CraftIngredient>() {
            protected UICollectionViewItem<CraftIngredient> createViewItem(final CraftIngredient item) {
                return new CraftIngredientSlot();
            }
        });
        this.ingredientsView.y.center();
        this.ingredientsView.x.center();
        this.refresh();
        // Once morph() has reset the selection to 0, each later sending tap crafts exactly one
        // unit. With nothing available, the clamp holds the selection at 0 and nothing is sent.
        this.listener = new UIListener() {
            public void onTap(final UIControl sender, final float x, final float y, final int pointer) {
                if (MorphListCard.this.mainRecipe != null) {                                                //选择的衍生配方不为空
                    MorphListCard.this.mainRecipe.amountSelected++;                                         //改变+1
                    if (MorphListCard.this.mainRecipe.amountSelected > MorphListCard.this.mainRecipe.amountAvailable) {     //选择的数量大于可用的数量
                        MorphListCard.this.mainRecipe.amountSelected = MorphListCard.this.mainRecipe.amountAvailable;       //选择的数量是实际可用量
                    }

                    if (MorphListCard.this.mainRecipe.amountSelected > 0) {                                     //选择的数量大于0
                        MorphListCard.this.morph();                                                             //morph方法
                        C.gameHud.closeAllDialogs();                                                            //关闭所有对话框
                    }
                }

            }
        };
    }

    /**
     * Fills the Craft message from the card's item and main recipe, with the player as target and
     * no premium credit use. The send runs on a new thread after a pause, while the analytics
     * event and the local count update run right away.
     */
    private void morph() {
        final Craft craft = new Craft();
        craft.amount = (byte) this.mainRecipe.amountSelected;                       //制作道具数
        craft.crafterId = ((CraftDna) this.item).crafter.id;                        //制作者ID
        craft.recipeDnaId = ((CraftDna) this.item).dna.id;                         //配方对应的Dna ID
        craft.recipeIndex = this.mainRecipe.recipeIndex;                            //使用的配方
        craft.toId = C.context.player.id;                                           //目标ID（玩家）
        craft.usePremiumCredit = false;                                             //是否使用高级钞票购买
        (new Thread() {
            @Override
            public void run() {
                // An interrupted sleep is ignored and the message is still sent.
                try {
                    Thread.sleep(500L);             //线程暂停500毫秒
                } catch (InterruptedException e) {
                }
                C.session.send((byte) 16, craft);
            }
        }).start();
        AnalyticsManager.event("A.MorphAction", 200,
                "dna", ((CraftDna) this.item).dna.name,
                "on", ((CraftDna) this.item).crafter.dna.name,
                "amount", craft.amount,
                "worldTime", C.context.environment.getWorldTimeOfTheDay());
        // The available count is reduced locally by the amount just requested, so the next refresh
        // shows the lower figure.
        this.mainRecipe.amountAvailable -= this.mainRecipe.amountSelected;
        this.mainRecipe.amountSelected = 0;
    }

    @Override
    public void refresh() {
        // Does nothing while no item is set.
        if (this.item != null) {
            this.icon.drawable = Assets.icons.findByDna(((CraftDna) this.item).dna);
            this.name.setText(Translate.translate(((CraftDna) this.item).dna));
            this.descriptionLabel.setText(DnaDescription.describe(((CraftDna) this.item).dna, C.context.player).toString());
            this.enabled = true;
            C.quests.applyHightlightEffect(this);
            // The first scan keeps the last Ingredients recipe. Only if there is none does the
            // second scan keep the last premium- or game-currency recipe, and recipes of any other
            // type never become main.
            this.mainRecipe = null;
            for (final CraftRecipe recipe : ((CraftDna) this.item).recipes) {
                if (recipe.type == CraftRecipe.CraftRecipeType.Ingredients) {
                    this.mainRecipe = recipe;
                }
            }
            if (this.mainRecipe == null) {
                for (final CraftRecipe recipe : ((CraftDna) this.item).recipes) {
                    if (recipe.type == CraftRecipe.CraftRecipeType.PremiumCurrency || recipe.type == CraftRecipe.CraftRecipeType.GameCurrency) {
                        this.mainRecipe = recipe;
                    }
                }
            }
            if (this.mainRecipe != null) {
                this.ingredientsBg.visible = true;
                this.ingredientsView.visible = true;
                if (this.mainRecipe.ingredients != null) {
                    // More than 3 ingredients wrap into 3 columns of 75 (225 wide); fewer get one
                    // column each, so 2 ingredients give a 150-wide grid.
                    if (this.mainRecipe.ingredients.size() > 3) {
                        this.ingredientsView.setColumns(3);
                        this.ingredientsView.width.set(225.0f);
                    } else {
                        this.ingredientsView.setColumns(this.mainRecipe.ingredients.size());
                        this.ingredientsView.width.set(this.mainRecipe.ingredients.size() * 75);
                    }
                    this.ingredientsView.setItems(this.mainRecipe.ingredients);
                } else if (this.mainRecipe.type == CraftRecipe.CraftRecipeType.PremiumCurrency) {
                    this.ingredientsView.setColumns(1);
                    this.ingredientsView.width.set(75.0f);
                    this.mainRecipe.update();
                    final ArrayList<CraftIngredient> ingredient = new ArrayList<CraftIngredient>();
                    final CraftIngredient soulCrystal = new CraftIngredient((int) this.mainRecipe.requiredCredit, DnaMap.get("SoulCrystal"));
                    soulCrystal.amountAvailable = this.mainRecipe.amountAvailable;
                    ingredient.add(soulCrystal);
                    this.ingredientsView.setItems(ingredient);
                } else if (this.mainRecipe.type == CraftRecipe.CraftRecipeType.GameCurrency) {
                    this.ingredientsView.setColumns(1);
                    this.ingredientsView.width.set(75.0f);
                    this.mainRecipe.update();
                    final ArrayList<CraftIngredient> ingredient = new ArrayList<CraftIngredient>();
                    final CraftIngredient coin = new CraftIngredient((int) this.mainRecipe.requiredCredit, DnaMap.get("Coin"));
                    coin.amountAvailable = this.mainRecipe.amountAvailable;
                    ingredient.add(coin);
                    this.ingredientsView.setItems(ingredient);
                }
                // Example: a 150-wide grid gets a 160-wide background.
                this.ingredientsBg.setSize(10.0f + this.ingredientsView.width.value, 10.0f + this.ingredientsView.height.value);
                // An unavailable recipe only dims the card to 0.65; the card stays enabled.
                this.opacity = (this.mainRecipe.isAvailable() ? 1.0f : 0.65f);
            } else {
                this.ingredientsBg.visible = false;
                this.ingredientsView.visible = false;
            }
            // A recipe whose result DNA has clan points disables the card for a player whose
            // clanId is 0 or below.
            if (this.mainRecipe != null && this.mainRecipe.craftDna.dna.clanPoints > 0 && C.context.player.state.clanId <= 0) {
                this.enabled = false;
            }
            this.invalidate();
        }
    }
}
