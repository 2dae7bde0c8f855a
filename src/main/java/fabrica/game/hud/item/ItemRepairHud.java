/*
 * A repair list entry for one item: icon with class badge, quality-aware name, current and
 * full-quality damage and defense, repair price and an action icon. A static selectedItem is
 * shared by every entry, so selecting one deselects the rest: the first tap selects an entry, a
 * second tap on it runs the repair action if the player's game credits cover the price, or opens
 * the store for game currency otherwise. refresh must run after the item is bound, since it loads
 * the Dna, price and stats that taps and layout use.
 */
package fabrica.game.hud.item;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.action.RepairItemAction;
import fabrica.game.hud.control.PriceLabel;
import fabrica.game.hud.target.RepairItemsHud;
import fabrica.i18n.Translate;
import fabrica.utils.PriceUtils;
import fabrica.utils.QualityUtils;

public class ItemRepairHud extends UICollectionViewItemButton<ImprovingItem> {
    /**
     * Shared across all entries and compared by reference with each entry's item; act reads it
     * every frame to set the checked state.
     */
    protected static ItemState selectedItem;

    private final RepairItemAction itemAction = new RepairItemAction();

    private Dna dna;
    /**
     * Computed in refresh and reused by the tap handler for the credit check.
     */
    private long repairPrice;

    private final UIIcon icon, badge;
    private final UIImage actionIcon;
    private final UILabel name;
    private final UIGroup ingredientsGroup;
    private ItemPointsHud damageStats, defenseStats;
    private UIGroup statsGroup;
    private final PriceLabel priceLabel;


    public ItemRepairHud(RepairItemsHud container) {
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

        // Width follows the container minus 10, read once at construction.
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

        ingredientsGroup = new UIGroup();
        ingredientsGroup.setBounds(name.x.value, 3, 100, 64);
        add(ingredientsGroup);

        priceLabel = new PriceLabel();
        priceLabel.height.set(32);
        priceLabel.y.set(32, (byte) 0);
        ingredientsGroup.add(priceLabel);

        createStats();

        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                if (selectedItem == ItemRepairHud.this.item) {
                    // Credits are compared with the price cached at the last refresh, not
                    // recomputed.
                    if (C.getGameCredits() >= repairPrice) {
                        itemAction.execute(ItemRepairHud.this, C.context.player, ItemRepairHud.this.item, 1);
                        ItemRepairHud.this.enabled = false;
                    } else {
                        C.gameHud.onShowStore(CreditEnums.CurrencyType.GameCurrency);
                    }
                } else {
                    selectedItem = ItemRepairHud.this.item;
                }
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

    private void updateStats() {
        if (statsGroup != null) {
            // Both badges start hidden; setTextValue makes a badge visible, so only stats with a
            // positive Dna value show.
            damageStats.visible = false;
            defenseStats.visible = false;

            float size = 80;
            float pos = 0;

            final float fullQuality = 1;

            if (dna.healthDamage > 0) {
                final float healthDamage = dna.healthDamage;

                // old is the value at the current quality and bonus is the gain up to full quality
                // (fullQuality = 1). Damage 10 at quality 0.75 gives old 8 and bonus 2, shown as
                // "8 + 2". A quality of 1 or more shows only old.
                final int old = (int) Math.ceil(item.quality * healthDamage);
                final int bonus = (int) Math.ceil(dna.healthDamage * fullQuality) - old;

                if (bonus > 0) {
                    damageStats.setTextValue(old + " + " + bonus);
                } else {
                    damageStats.setTextValue("" + old);
                }

            }

            if (dna.defense > 0) {
                final float defense = dna.defense;

                // Same split as damage: defense 7 at quality 0.5 gives old 4 and bonus 3, shown as
                // "4 + 3".
                final int old = (int) Math.ceil(item.quality * defense);
                final int bonus = (int) Math.ceil(dna.defense * fullQuality) - old;

                if (bonus > 0) {
                    defenseStats.setTextValue(old + " + " + bonus);
                } else {
                    defenseStats.setTextValue("" + old);
                }

            }

            // Badges are 80 apart; if damage is hidden, defense moves to 0.
            damageStats.x.set(pos, (byte) 0);
            if (damageStats.visible) pos += size;

            defenseStats.x.set(pos, (byte) 0);
            if (defenseStats.visible) pos += size;
        }
    }

    @Override
    protected void act(float delta) {
        super.act(delta);
        // Re-evaluated every frame so the checked look and action icon follow whichever entry
        // currently holds the shared selection.
        checked = item == selectedItem;
        actionIcon.visible = checked;
    }

    @Override
    public void refresh() {
        // The Dna is loaded first because updateStats reads it, and the action is prepared for the
        // player and item before its icon is read.
        dna = DnaMap.get(item.dnaId);
        icon.drawable = Assets.icons.findByDna(dna);
        itemAction.prepare(C.context.player, item);
        actionIcon.drawable = itemAction.getIcon();
        // The price is fetched before the label and the affordability check below, which both use
        // it.
        repairPrice = PriceUtils.getRepairPrice(item);

        name.setText(QualityUtils.getName(dna, Translate.translate(dna), item.name, item.quality));

        priceLabel.setGamePrice(repairPrice);
        priceLabel.height.set(32);
        priceLabel.y.set(32, (byte) 0);
        ingredientsGroup.add(priceLabel);

        updateStats();

        // The badge shows only when a class badge exists for the item.
        badge.drawable = Assets.icons.findClassBadge(item);
        badge.visible = badge.drawable != null;

        // Items that cannot be improved are dimmed to half opacity, disabled and hide their price;
        // otherwise the price turns red when credits fall short, yet the entry stays enabled so a
        // tap can open the store.
        if (item.canImprove) {
            if (C.getGameCredits() >= repairPrice) {
                priceLabel.setTextColor(Color.WHITE);
            } else {
                priceLabel.setTextColor(Color.RED);
            }
            priceLabel.visible = true;
            enabled = true;
            opacity = 1.0f;
        } else {
            priceLabel.visible = false;
            enabled = false;
            opacity = 0.5f;
        }


    }


}
