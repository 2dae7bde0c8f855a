/*
 * Shows one craftable recipe as a collapsible row in a collection view. A tap on the row switches
 * between a collapsed height and an expanded height that reveals a CraftRecipePanel, and a tap on
 * the inner action button crafts one unit through CraftItemAction. The static lastExpanded field
 * is shared by every row, so expanding one row collapses the one opened before it and at most one
 * row is open at a time. refresh() re-reads the RecipeItem state (amount, crafting mode, level and
 * premium price) and redraws the amount badge, the name color, the button look and the premium
 * cost hint. It runs at the end of construction and after every tap craft, and in Drop mode
 * crafting starts from a drag on the row instead of the button.
 */
package fabrica.game.hud.craft;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItemGroup;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.action.CraftItemAction;
import fabrica.game.hud.control.CraftRecipePanel;
import fabrica.game.hud.control.LevelLockedLabel;
import fabrica.i18n.Translate;

public class ItemCraftHud extends UICollectionViewItemGroup<RecipeItem> {

    /**
     * Row that was expanded most recently, shared by all instances; expand() collapses it first.
     * It is not cleared on collapse, so it may point at a row that is already collapsed, and then
     * its collapse() returns at once.
     */
    private static ItemCraftHud lastExpanded;
    private final CraftItemAction craftAction;
    /**
     * True while the recipe panel is shown; besides the height, it makes updateActionButton keep
     * the button enabled even when amount is 0.
     */
    private boolean expanded;

    private float padding;
    private UIImage bg;
    private final RecipeItem itemState;
    public final Dna dna;

    private UIButton actionButton;
    private final UIIcon icon;
    private UIImage premiumCreditIcon;
    private final UILabel name;
    private final UIImage actionIcon;
    private UIGroup premiumCraftGroup;
    private CraftRecipePanel recipeHud;
    private final LevelLockedLabel levelLockedLabel;


    private final UILabel amount;
    private UIIcon amountPanel;

    /**
     * Builds the child controls in add order, wires two tap listeners and ends with refresh().
     * Every field that refresh and updateActionButton read (premiumCraftGroup, recipeHud,
     * levelLockedLabel) must be assigned before that last call.
     */
    public ItemCraftHud(RecipeItem state, float size) {
        this.craftAction = new CraftItemAction();
        this.padding = 10.0F;                         //间隔10.0F
        this.bg = this.add(new UIImage(Assets.hud.buttonCraftUp));      //原型背景

        this.touchable = true;

        //按钮状态下的事件监听
        this.listener = new UIListener() {
            // A tap on the row only toggles the expanded state; crafting is handled by the action
            // button's own listener.
            public void onTap(final UIControl sender, final float x, final float y, final int pointer) {
                if (ItemCraftHud.this.expanded) {
                    ItemCraftHud.this.collapse();
                }
                else {
                    ItemCraftHud.this.expand();
                }
            }
        };

        this.itemState = state;

        this.dna = DnaMap.get(state.dnaId);
        this.width.set(size);
        // The starting height of 110 equals the collapsed height that collapse() later sets (100 +
        // padding of 10).
        this.height.set(110.0F);
        this.actionButton = this.add(new UIButton(Assets.hud.buttonGlassUp, Assets.hud.buttonGlassUp));

        this.actionButton.setSize(100.0F, 100.0F);
        this.actionButton.y.top(5.0F);
        this.actionButton.x.left(5.0F);

        //新建钞票图标
        this.premiumCreditIcon = new UIImage(Assets.hud.iconPremiumCurrency);
        // Faint currency image behind the item icon; updateActionButton shows it only when the row
        // offers a premium-currency craft.
        this.premiumCreditIcon.opacity = 0.3F;
        this.premiumCreditIcon.setSize(100.0F, 100.0F);
        this.premiumCreditIcon.y.center();
        this.premiumCreditIcon.x.center();
        this.actionButton.add(this.premiumCreditIcon);
        this.icon = new UIIcon();
        this.icon.setSize(100.0F, 100.0F);
        this.icon.y.center();
        this.icon.x.center();
        this.actionButton.add(this.icon);
        this.levelLockedLabel = this.actionButton.add(new LevelLockedLabel(false));


        this.actionIcon = new UIImage();
        this.actionIcon.opacity = 0.2F;
        this.actionIcon.width.set(100.0F);
        this.actionIcon.height.set(100.0F);
        this.actionIcon.y.set(0.0F, (byte)0);
        this.actionIcon.x.set(0.0F, (byte)2);
        this.add(this.actionIcon);
        this.amountPanel = new UIIcon(Assets.icons.smallPanel);
        this.amountPanel.color(new Color(0.1F, 0.1F, 0.1F, 0.9F));
        this.amountPanel.setSize(40.0F, 30.0F);
        this.amountPanel.y.set(5.0F, (byte) 1);
        this.amountPanel.x.set(5.0F, (byte) 0);
        this.add(this.amountPanel);
        this.amount = new UILabel("", Assets.font.normal, true);
        this.amountPanel.add(this.amount);

        //--------------------名字一栏
        UIGroup nameGroup = this.add(new UIGroup());
        nameGroup.height.set(100.0F);
        nameGroup.y.top(0.0F);
        this.name = new UILabel("", Assets.font.normal);
        this.name.y.center();
        // A left margin of 110 puts the name just right of the 100-wide action button, which sits
        // at x 5.
        this.name.marginLeft = 110.0F;
        nameGroup.add(this.name);


        //---------------按钮按下后执行制作操作
        actionButton.listener = new UIListener() {
            public void onTap(final UIControl sender, final float x, final float y, final int pointer) {
                // Drop-mode recipes are crafted by dragging (see touchDragged), so a tap on the
                // button does nothing for them.
                if (ItemCraftHud.this.itemState.craftingMode != RecipeItem.CraftingMode.Drop) {
                    // With amount 0 the craft goes ahead only if the recipe has a positive premium
                    // price and the player holds at least that many premium credits. With no
                    // premium price the tap is ignored, and with too few credits the store opens
                    // instead.
                    if (ItemCraftHud.this.itemState.amount == 0) {
                        if (ItemCraftHud.this.itemState.recipe.premiumPrice <= 0L) {
                            return;
                        }
                        if (C.premiumCredits.getValue() < ItemCraftHud.this.itemState.recipe.premiumPrice) {
                            C.gameHud.onShowStore(CreditEnums.CurrencyType.PremiumCurrency);
                            return;
                        }
                    }
                    // Crafts exactly one unit, then refresh() redraws the badge, name and button
                    // from the item state.
                    ItemCraftHud.this.craftAction.execute(ItemCraftHud.this, C.context.player, ItemCraftHud.this.itemState, 1);
                    ItemCraftHud.this.refresh();
                }
            }
        };
        final UIImage premiumCraftIcon = new UIImage(Assets.hud.iconPremiumCurrency);
        premiumCraftIcon.setSize(40.0F, 40.0F);
        // The text is formatted once, here, from the premium price, and this local label is not
        // updated again.
        final UILabel premiumCraftLabel = new UILabel(Translate.translateFormat("RecipeHud.PremiumIngredient", this.itemState.recipe.premiumPrice), Assets.font.normal);
        premiumCraftLabel.height.set(40.0F);
        premiumCraftLabel.marginLeft = 45.0F;
        (this.premiumCraftGroup = new UIGroup()).add(premiumCraftIcon);
        this.premiumCraftGroup.add(premiumCraftLabel);
        // Placed 60 below the top of the 100-high name group, under the centred name, so the cost
        // reads as a second line.
        this.premiumCraftGroup.y.top(60.0F);
        this.premiumCraftGroup.height.set(40.0F);
        this.premiumCraftGroup.marginLeft = 110.0F;
        nameGroup.add(this.premiumCraftGroup);
        // The panel starts hidden; expand() uses its height to size the row and shows it once the
        // grow animation ends.
        this.recipeHud = this.add(new CraftRecipePanel(this.dna, state.recipe));
        this.recipeHud.margin(10.0F, 0.0F, 10.0F, 10.0F);
        this.recipeHud.visible = false;
        this.refresh();
    }

    @Override
    public void init(final UICollectionView<RecipeItem> owner, final RecipeItem item) {
        // Each init returns the row to its collapsed state; collapse() returns at once if the row
        // is already collapsed.
        super.init(owner, item);
        this.collapse();
    }

    @Override
    public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
        boolean consumed = true;
        // In Drop mode, a drag that starts on the row begins a game drag carrying one unit of this
        // DNA with this item state, unless this row already holds a drag. Every other case is
        // passed to the base class.
        if (this.itemState.craftingMode == RecipeItem.CraftingMode.Drop && this.dragging == null && this.hit(screenX, screenY)) {
            // A row with nothing available and no premium price refuses the drag and reports the
            // event as not consumed.
            if (this.itemState.amount == 0 && this.itemState.recipe.premiumPrice <= 0L) {
                return false;
            }
            // Storing the game's drag object makes the null check above block a second drag from
            // the same row.
            this.dragging = C.game.dragging;
            C.game.dragging.start(this.dna, (byte) 16, 1, this.itemState, pointer, true);
        } else {
            consumed = super.touchDragged(screenX, screenY, pointer);
        }
        return consumed;
    }

    @Override
    public void refresh() {
        boolean show = true;

        //更新按钮中使用的的icon
        this.icon.drawable = Assets.icons.findByDna(this.dna);

        // Example: amount 0 dims the row to 0.8, hides the badge and colors the name gold (255,
        // 200, 0). A recipe with ingredients shows the badge only above 1, so 3 shows "3"; a
        // recipe without ingredients shows craftingAmount whenever it is above 0.
        if (this.itemState.amount == 0) {
            this.amountPanel.visible = false;
            this.opacity = 0.8F;
            this.name.color(255, 200, 0);
        } else {

            if (this.itemState.recipe.ingredients.length > 0) {
                this.amountPanel.visible = this.itemState.amount > 1;
                this.amount.setText("" + (int) this.itemState.amount);
            } else {
                this.amountPanel.visible = (this.itemState.craftingAmount > 0);
                this.amount.setText("" + (int) this.itemState.craftingAmount);
            }
            this.opacity = 1.0F;
            this.name.color(255, 255, 255);
        }

        this.updateActionButton();
        this.invalidate();

        //制作板中的名字
        this.name.setText(Translate.translate(this.dna));
        // prepare() is given the current player and state before getIcon() is read, so the action
        // icon follows the present craft state.
        this.craftAction.prepare(C.context.player, this.itemState);

        this.actionIcon.drawable = this.craftAction.getIcon();
        if (this.actionIcon.drawable == null) {
            this.craftAction.getIcon();
        }
        this.recipeHud.refresh();

        // Quest highlighting is applied again on every refresh.
        C.quests.applyHightlightEffect(this);

    }

    /**
     * Chooses the button look from three cases, checked in order. A level that is too low disables
     * the button and shows the lock label. Otherwise, available items or an expanded row enable
     * it, with a slot highlight in Drop mode and glass images in other modes; any remaining case
     * disables it and clears its images. The premium hint appears only on an enabled button with
     * amount 0 and a positive premium price, and the tutorial hides it in every case.
     */
    private void updateActionButton() {
        // Hidden by default, so only the level-locked branch shows it.
        this.levelLockedLabel.visible = false;
        if (!this.itemState.hasRequiredLevel) {
            this.levelLockedLabel.setByDna(this.itemState.dna);
            this.premiumCraftGroup.visible = false;
            this.premiumCreditIcon.visible = false;
            this.actionButton.regionUpDrawable = null;
            this.actionButton.regionDownDrawable = null;
            this.actionButton.enabled = false;
        } else if (this.itemState.amount > 0 || this.expanded) {
            if (this.itemState.craftingMode == RecipeItem.CraftingMode.Drop) {
                this.actionButton.regionUpDrawable = Assets.hud.slotHighlight;
                this.actionButton.regionDownDrawable = Assets.hud.slotHighlight;
            } else {
                this.actionButton.regionUpDrawable = Assets.hud.buttonGlassUp;
                this.actionButton.regionDownDrawable = Assets.hud.buttonGlassDown;
            }
            this.actionButton.enabled = true;
            if (this.itemState.amount == 0 && this.itemState.recipe.premiumPrice > 0L) {
                this.premiumCraftGroup.visible = true;
                this.premiumCreditIcon.visible = true;
            } else {
                this.premiumCraftGroup.visible = false;
                this.premiumCreditIcon.visible = false;
            }
        } else {
            this.premiumCraftGroup.visible = false;
            this.premiumCreditIcon.visible = false;
            this.actionButton.regionUpDrawable = null;
            this.actionButton.regionDownDrawable = null;
            this.actionButton.enabled = false;
        }
        if (C.quests.isTutorial()) {
            this.premiumCraftGroup.visible = false;
            this.premiumCreditIcon.visible = false;
        }
    }

    /**
     * Sets the height back to 100 + padding (110 by default) and hides the recipe panel at once.
     * The owner re-lays out its rows only when the 0.1 animation ends.
     */
    private void collapse() {
        if (!this.expanded) {
            return;
        }
        this.name.y.center();
        this.name.animate(0.1F);
        this.expanded = false;
        this.height.set(100.0F + this.padding);
        this.recipeHud.visible = false;
        this.bg.drawable = Assets.hud.buttonCraftUp;
        this.animate(0.1F, new Runnable() {
            public void run() {
                ItemCraftHud.this.getOwner().refreshLayout();
            }
        });
        this.updateActionButton();
    }

    /**
     * Collapses the row opened before this one, then grows to 100 + panel height + padding; a
     * 200-high panel gives 310. The owner re-lays out at once, while the panel becomes visible
     * only when the animation ends, the reverse of the order in collapse().
     */
    private void expand() {
        if (this.expanded) {
            return;
        }
        if (ItemCraftHud.lastExpanded != null) {
            ItemCraftHud.lastExpanded.collapse();
        }
        this.name.y.top(20.0F);
        this.name.animate(0.1F);
        ItemCraftHud.lastExpanded = this;
        this.expanded = true;
        this.height.set(100.0F + this.recipeHud.height.value + this.padding);
        this.animate(0.1F, new Runnable() {
            public void run() {
                ItemCraftHud.this.recipeHud.visible = true;
            }
        });
        this.bg.drawable = Assets.hud.buttonCraftDown;
        this.getOwner().refreshLayout();
        // Run again so the button turns enabled while the row is expanded, even with amount 0.
        this.updateActionButton();
    }

    public UIButton getActionButton() {
        return this.actionButton;
    }

    public UIImage getActionIcon() {
        return this.actionIcon;
    }

    public CraftRecipePanel getIngredientHud() {
        return this.recipeHud;
    }

    public boolean isExpanded() {
        return this.expanded;
    }
}
