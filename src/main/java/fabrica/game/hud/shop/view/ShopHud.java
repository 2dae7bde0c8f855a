/*
 * Builds the shop dialog, 800 by 600, as a tab group in which each tab button is paired with a
 * content panel: premium, supplies, three class shops, repair, upgrade and skills. The supplies
 * and class tabs are added only when the optional-shop-tabs HUD setting is on, but their panels
 * are built either way. Opening the dialog, or calling onPlayerContentChanged while it is visible,
 * refreshes every panel from the current player. Each frame, act makes the skills tab blink while
 * skill points are unspent.
 */
package fabrica.game.hud.shop.view;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIStack;
import fabrica.g2d.UITabGroup;
import fabrica.game.LocalEntity;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.game.hud.player.ClassSkillsHud;
import fabrica.game.hud.shop.model.BuyableItemList;
import fabrica.game.hud.target.RepairItemsHud;
import fabrica.game.hud.target.UpgradeItemsHud;
import fabrica.i18n.Translate;

public class ShopHud extends DialogHud {

    /**
     * Owns the tab buttons and their panels; the Premium, Repair, Upgrade and Skills tabs are
     * always added, the rest only through addOptionalTabButton.
     */
    private UITabGroup tabGroup;
    /**
     * The shop panels are kept as fields so onPlayerContentChanged can refresh them, even when
     * their tabs were never added.
     */
    private ShopTabContentHud premiumContentPanel;
    private ShopTabContentHud suppliesContentPanel;
    private ShopTabContentHud warriorContentPanel;
    private ShopTabContentHud shooterContentPanel;
    private ShopTabContentHud scientistContentPanel;
    private RepairItemsHud repairContentPanel;
    private UpgradeItemsHud upgradeContentPanel;
    /**
     * Kept as a field only so act can switch its blink flag; the skills panel itself is not
     * stored.
     */
    private final UIButton skillsButton;

    public ShopHud() {
        super(Translate.translate("Hud.Shop.Title"));

        setSize(800, 600);

        // The 85 matches the tab button height used below and in createClassTabButton.
        tabGroup = new UITabGroup(85);
        tabGroup.margin(15, 10, 15, 10);
        body.add(tabGroup);

        // With the 800 width set above, each tab button is (800 - 50) / 6 = 125 wide.
        final float width = (this.width.value - 50) / 6;
        final float height = 85;
        // Grid column count handed to each item shop panel.
        final int columns = 8;
        // The same 750 (800 - 50) is used as the width of every content panel.
        final float containerWidth = this.width.value - 50;

        // Premium shop
        UIButton premiumItemsButton = new UIButton(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        premiumItemsButton.setSize(width, height);
        premiumItemsButton.add(new UILabel(Translate.translate("Hud.Shop.Premium"), Assets.font.light, true));
        premiumContentPanel = new ShopTabContentHud(containerWidth, columns, BuyableItemList.ItemFilter.Premium);
        tabGroup.add(premiumItemsButton, premiumContentPanel);

        // Supplies
        UIButton suppliesTabButton = new UIButton(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        suppliesTabButton.setSize(width, height);
        suppliesTabButton.add(new UILabel(Translate.translate("Hud.Shop.Supplies"), Assets.font.light, true));
        suppliesContentPanel = new ShopTabContentHud(containerWidth, columns, BuyableItemList.ItemFilter.Supplies);
        // Supplies and the class shops go through addOptionalTabButton, so whether they appear
        // depends on the HUD setting.
        addOptionalTabButton(suppliesTabButton, suppliesContentPanel);

        // Warrior shop
        UIButton warriorTabButton = createClassTabButton(width, BuyableItemList.ItemFilter.Warrior);
        warriorContentPanel = new ShopTabContentHud(containerWidth, columns, BuyableItemList.ItemFilter.Warrior);
        addOptionalTabButton(warriorTabButton, warriorContentPanel);

        // Shooter shop
        UIButton shooterTabButton = createClassTabButton(width, BuyableItemList.ItemFilter.Shooter);
        shooterContentPanel = new ShopTabContentHud(containerWidth, columns, BuyableItemList.ItemFilter.Shooter);
        addOptionalTabButton(shooterTabButton, shooterContentPanel);

        // Scientist shop
        UIButton scientistTabButton = createClassTabButton(width, BuyableItemList.ItemFilter.Scientist);
        scientistContentPanel = new ShopTabContentHud(containerWidth, columns, BuyableItemList.ItemFilter.Scientist);
        addOptionalTabButton(scientistTabButton, scientistContentPanel);

        // Repair
        UIButton repairTabButton = new UIButton(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        repairTabButton.setSize(width, height);
        repairTabButton.add(new UILabel(Translate.translate("Hud.Shop.Repair"), Assets.font.light, true));
        repairContentPanel = new RepairItemsHud();
        repairContentPanel.width.set(containerWidth);
        tabGroup.add(repairTabButton, repairContentPanel);

        // Upgrade
        UIButton upgradeTabButton = new UIButton(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        upgradeTabButton.setSize(width, height);
        upgradeTabButton.add(new UILabel(Translate.translate("Hud.Shop.Upgrade"), Assets.font.light, true));
        upgradeContentPanel = new UpgradeItemsHud();
        upgradeContentPanel.width.set(containerWidth);
        tabGroup.add(upgradeTabButton, upgradeContentPanel);

        // Skills
        skillsButton = new UIButton(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        skillsButton.setSize(width, height);
        skillsButton.add(new UILabel(Translate.translate("Hud.Shop.Skills"), Assets.font.light, true));
        ClassSkillsHud classSkillsHud = new ClassSkillsHud();
        classSkillsHud.width.set(containerWidth);
        tabGroup.add(skillsButton, classSkillsHud);
    }

    /**
     * When the setting is off, neither the tab nor its content is added, so the panel stays
     * unreachable yet still receives refresh calls.
     */
    private void addOptionalTabButton(UIButton tab, UIControl content) {
        if (C.hudConfig.showOptionalShopTabs) {
            tabGroup.add(tab, content);
        }
    }

    @Override
    public void open() {
        super.open();
        // onPlayerContentChanged does nothing while the dialog is hidden, so it is called after
        // super.open rather than before.
        onPlayerContentChanged();
    }

    /**
     * Shop panels read the player themselves, while repair and upgrade are handed the entity.
     * Changes made while the dialog is hidden are skipped and picked up again by open.
     */
    public void onPlayerContentChanged() {
        if (this.visible) {
            final LocalEntity entity = C.context.player;
            premiumContentPanel.onPlayerContentChanged();
            suppliesContentPanel.onPlayerContentChanged();
            warriorContentPanel.onPlayerContentChanged();
            shooterContentPanel.onPlayerContentChanged();
            scientistContentPanel.onPlayerContentChanged();
            repairContentPanel.onEntityChanged(entity);
            upgradeContentPanel.onEntityChanged(entity);
        }
    }


    /**
     * The label key is "Hud.Shop." plus the filter name, for example Warrior gives
     * "Hud.Shop.Warrior". A filter with no badge branch below, such as Supplies, leaves the icon
     * without a drawable.
     */
    private UIButton createClassTabButton(float width, BuyableItemList.ItemFilter itemFilter) {
        UIButton tabButton = new UIButton(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        tabButton.setSize(width, 85);
        UIStack buttonContent = tabButton.add(new UIStack());
        buttonContent.orientation = Orientation.Horizontal;
        UIIcon icon = buttonContent.add(new UIIcon());
        icon.setSize(25, 25);
        icon.y.center();
        if (itemFilter == BuyableItemList.ItemFilter.Warrior) {
            icon.drawable = Assets.icons.badgeWarrior;
        } else if (itemFilter == BuyableItemList.ItemFilter.Shooter) {
            icon.drawable = Assets.icons.badgeShooter;
        } else if (itemFilter == BuyableItemList.ItemFilter.Scientist) {
            icon.drawable = Assets.icons.badgeScientist;
        } else if (itemFilter == BuyableItemList.ItemFilter.Premium) {
            icon.drawable = Assets.icons.badgePremiumCurrency;
        }
        UILabel label = buttonContent.add(new UILabel(Translate.translate("Hud.Shop." + itemFilter.name()), Assets.font.light, true));
        label.setToTextWidth();
        label.height.fill();
        // The stack is laid out before being centered, so the centering works on its final size.
        buttonContent.layout();
        buttonContent.x.center();
        buttonContent.y.center();
        return tabButton;
    }

    @Override
    protected void act(float dt) {
        super.act(dt);
        // Recomputed every frame, so the blink stops as soon as no unspent skill points remain.
        skillsButton.blink = C.unusedSkillPoints() > 0;
    }
}
