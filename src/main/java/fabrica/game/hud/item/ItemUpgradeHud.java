/*
 * Shows one upgrade row for a craftable item: its icon, class badge, damage and defense figures,
 * and the cost of its upgrade recipe as either a price or an ingredient grid. refresh reads the
 * bound CraftDna, picks the upgrade recipe, and sets the price colour, enabled state and opacity
 * from the player's balances and ingredient availability. A tap only selects the row, through the
 * static selectedItem that every row shares, so one row at a time is checked. A tap on the row
 * that is already selected calls upgradeItem, which sends the craft request and then calls refresh
 * again.
 */
package fabrica.game.hud.item;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Craft;
import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGridView;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.hud.control.PriceLabel;
import fabrica.game.hud.craft.CraftIngredientSlot;
import fabrica.game.hud.craft.model.CraftDna;
import fabrica.game.hud.craft.model.CraftIngredient;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.game.hud.target.UpgradeItemsHud;
import fabrica.i18n.Translate;

public class ItemUpgradeHud extends UICollectionViewItemButton<CraftDna> {
    /**
     * Static, so every row reads and writes the same selection; act compares each row against it
     * every frame to draw the checked state.
     */
    protected static CraftDna selectedItem;

    private ItemPointsHud damageStats;
    private ItemPointsHud defenseStats;

    private Dna dna;
    private UIGroup statsGroup;
    private CraftRecipe mainRecipe = null;
    private final UIIcon icon, badge;
    private final UIImage actionIcon;
    private final UILabel name;
    private final PriceLabel priceLabel;
    private final UIGroup ingredientsGroup;
    private UIGridView<CraftIngredient> ingredientsView;

    /**
     * Builds the fixed layout. The row is 10 units narrower than the container and 100 high, and
     * text and stats start at x 105, just right of the 100-wide icon placed at x 5.
     */
    public ItemUpgradeHud(UpgradeItemsHud container) {
        super(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown);
        checkedUpDrawable = Assets.hud.slotActionUp;
        checkedDownDrawable = Assets.hud.slotActionDown;

        icon = new UIIcon();
        icon.width.set(100);
        icon.height.set(100);
        icon.y.center();

        badge = new UIIcon();
        badge.setBounds(5, 70, 25, 25);
        icon.add(badge);

        width.set(container.width.value - 10);
        height.set(100);

        icon.x.set(5, (byte) 0);
        add(icon);

        actionIcon = new UIImage();
        actionIcon.opacity = 0.5f;
        actionIcon.visible = false;
        actionIcon.width.set(50);
        actionIcon.height.set(50);
        actionIcon.y.center();
        actionIcon.x.right(10);
        add(actionIcon);

        name = new UILabel("", Assets.font.normal);
        name.y.set(10, (byte) 1);
        name.x.set(105, (byte) 0);
        add(name);

        priceLabel = new PriceLabel();
        priceLabel.height.set(32);
        priceLabel.x.set(105, (byte) 0);
        priceLabel.y.set(38, (byte) 0);
        add(priceLabel);

        // createStats reads name.x.value, so it must run after name has been positioned.
        createStats();

        ingredientsGroup = new UIGroup();
        // Also placed from name.x.value, so it lines up with the name and stats column.
        ingredientsGroup.setBounds(name.x.value, 3, 100, 64);
        add(ingredientsGroup);

        // The grid draws each ingredient with a CraftIngredientSlot; refresh sets its columns and
        // width for each recipe.
        ingredientsView = add(new UIGridView<CraftIngredient>() {
            @Override
            protected UICollectionViewItem<CraftIngredient> createViewItem(CraftIngredient item) {
                return new CraftIngredientSlot();
            }
        });
        ingredientsView.y.center();
        ingredientsView.x.right(60);

        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // Two-step confirm: the first tap only selects this row, and the upgrade is sent
                // only when the tapped row is already the selected one.
                if (selectedItem == item)
                    upgradeItem();
                else
                    selectedItem = item;
            }
        };
    }

    private void createStats() {
        statsGroup = new UIGroup();
        statsGroup.setBounds(name.x.value, 10, 100, 30);
        statsGroup.y.set(10, (byte) 0);
        add(statsGroup);

        damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
        defenseStats = new ItemPointsHud(ItemPointsHud.SkillType.Defense);

        statsGroup.add(damageStats);
        statsGroup.add(defenseStats);
    }

    /**
     * Does nothing until createStats has built statsGroup. Values are rounded up: healthDamage
     * 12.3 gives 13, and with qualityFactor 1 the improvement is ceil(12.3) - 13 = 0, so the label
     * reads just 13.
     */
    private void updateStats() {
        if (statsGroup != null) {
            damageStats.visible = false;
            defenseStats.visible = false;

            float qualityFactor = 1f;

            if (dna.healthDamage > 0) {
                int currentDamage = (int) Math.ceil(dna.healthDamage);
                int improveDamage = (int) Math.ceil(dna.healthDamage * qualityFactor) - currentDamage;
                if (improveDamage > 0)
                    damageStats.setTextValue(currentDamage + " + " + improveDamage);
                else
                    damageStats.setTextValue("" + currentDamage);
            }

            if (dna.defense > 0) {
                int currentDefense = (int) Math.ceil(dna.defense);
                int improveDefense = (int) Math.ceil(dna.defense * qualityFactor) - currentDefense;
                if (improveDefense > 0)
                    defenseStats.setTextValue(currentDefense + " + " + improveDefense);
                else
                    defenseStats.setTextValue("" + currentDefense);
            }

            // Packs the visible stats left to right, 80 apart: if damage is hidden, defense sits
            // at x 0 instead of x 80.
            float statX = 0, step = 80;
            damageStats.x.set(statX, (byte) 0);
            if (damageStats.visible) statX += step;

            defenseStats.x.set(statX, (byte) 0);
            if (defenseStats.visible) statX += step;
        }
    }

    @Override
    protected void act(float dt) {
        super.act(dt);
        // Recomputed every frame, so a row deselects as soon as a tap on another row changes the
        // shared selectedItem.
        checked = item == selectedItem;
        actionIcon.visible = checked;
    }

    /**
     * Needs item to be set, because dna and the icon lookups read item.dna; upgradeItem calls it
     * again to redraw the row after a craft.
     */
    @Override
    public void refresh() {
        dna = item.dna;
        icon.drawable = Assets.icons.findByDna(dna);
        actionIcon.drawable = Assets.hud.iconActionCraft;

        name.setText(Translate.translate("Hud.Shop.Upgrade"));

        updateStats();

        badge.drawable = Assets.icons.findClassBadge(dna.id);
        badge.visible = badge.drawable != null;

        //取Upgrade 的recipe
        mainRecipe = null;
        // The loop does not stop at the first match, so the last recipe with a nonzero
        // upgradeDnaId wins: for recipes with upgrade ids 0, 5 and 7, the one with 7 is used.
        if (item.recipes.size() > 0) {
            for (CraftRecipe craftRecipe : item.recipes) {
                if (craftRecipe.recipe.upgradeDnaId != 0L)
                    mainRecipe = craftRecipe;
            }
        }

        // With no upgrade recipe the row is marked disabled and dimmed to half opacity.
        if (mainRecipe == null) {
            ingredientsView.visible = false;
            enabled = false;
            opacity = 0.5f;
        } else {
            boolean canUpgrade = true;
            if (mainRecipe.type == CraftRecipe.CraftRecipeType.GameCurrency) {
                priceLabel.setGamePrice(mainRecipe.requiredCredit);
                // The price text turns red when the balance is below the cost, but the row stays
                // enabled; upgradeItem then sends the player to the store instead of crafting.
                if (C.getGameCredits() >= mainRecipe.requiredCredit)
                    priceLabel.setTextColor(Color.WHITE);
                else
                    priceLabel.setTextColor(Color.RED);
            } else if (mainRecipe.type == CraftRecipe.CraftRecipeType.PremiumCurrency) {
                priceLabel.setPremiumPrice(mainRecipe.requiredCredit);
                if (C.getPremiumCredits() >= mainRecipe.requiredCredit)
                    priceLabel.setTextColor(Color.WHITE);
                else
                    priceLabel.setTextColor(Color.RED);
            } else if (mainRecipe.type == CraftRecipe.CraftRecipeType.Ingredients) {
                if (mainRecipe.ingredients != null && mainRecipe.ingredients.size() > 0) {
                    ingredientsView.visible = true;

                    // At most three columns, 75 per slot: 2 ingredients give 2 columns 150 wide,
                    // and 5 give 3 columns 225 wide.
                    if (mainRecipe.ingredients.size() > 3) {
                        ingredientsView.setColumns(3);
                        ingredientsView.width.set(225);
                    } else {
                        ingredientsView.setColumns(mainRecipe.ingredients.size());
                        ingredientsView.width.set(mainRecipe.ingredients.size() * 75);
                    }

                    ingredientsView.setItems(mainRecipe.ingredients);
                    invalidate();
                    opacity = mainRecipe.isAvailable() ? 1 : 0.65f;
                } else
                    ingredientsView.visible = false;

                // A single unavailable ingredient clears canUpgrade, and the branch below then
                // replaces the opacity set above.
                if (mainRecipe.ingredients != null)
                for (CraftIngredient ingredient : mainRecipe.ingredients) {
                    if (!ingredient.isAvailable()) {
                        canUpgrade = false;
                        break;
                    }
                }
            }

            // Currency recipes always keep canUpgrade true, so only the ingredient check can
            // disable a row that has an upgrade recipe.
            if (canUpgrade) {
                enabled = true;
                opacity = 1f;
            } else {
                enabled = false;
                opacity = 0.5f;
            }
        }
    }

    /**
     * Acts only when refresh found an upgrade recipe.
     */
    private void upgradeItem() {
        if (mainRecipe != null) {
            if (mainRecipe.type == CraftRecipe.CraftRecipeType.GameCurrency) {
                // Multiplying by 1l widens the cost to long before it is compared with the
                // balance. A short balance opens the store for that currency and sends nothing.
                if (mainRecipe.requiredCredit * 1l > C.getGameCredits()) {
                    C.gameHud.onShowStore(CreditEnums.CurrencyType.GameCurrency);
                    return;
                }
            } else if (mainRecipe.type == CraftRecipe.CraftRecipeType.PremiumCurrency) {
                if (mainRecipe.requiredCredit * 1l > C.getPremiumCredits()) {
                    C.gameHud.onShowStore(CreditEnums.CurrencyType.PremiumCurrency);
                    return;
                }
            }

            // The request crafts one unit of this item's dna at its crafter, using the chosen
            // recipe index, and delivers it to the local player.
            Craft craft = new Craft();

            craft.amount = 1;
            craft.crafterId = item.crafter.id;
            craft.recipeDnaId = item.dna.id;
            craft.recipeIndex = mainRecipe.recipeIndex;
            craft.toId = C.context.player.id;
            // 根据使用的type 扣除credit
            craft.usePremiumCredit = mainRecipe.type == CraftRecipe.CraftRecipeType.PremiumCurrency;

            // Sent on message code 16 through the session; the transfer animation and the
            // analytics event follow at once, without waiting for a reply.
            C.session.send((byte) 16, craft);

            C.game.showTransferAnimation(item.dna, icon, C.gameHud.getVisibleBackpackUI());

            AnalyticsManager.event("A.UpgradeItemAction", 200,
                    "dna", item.dna.name, "on", item.crafter.dna.name, "amount", craft.amount,
                    "worldTime", C.context.environment.getWorldTimeOfTheDay());

            // Deducts the selected amount locally and clears the selection, so the refresh below
            // redraws the row from the reduced availability.
            mainRecipe.amountAvailable -= mainRecipe.amountSelected;
            mainRecipe.amountSelected = 0;

            refresh();
        }
    }
}
