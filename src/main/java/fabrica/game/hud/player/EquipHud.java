/*
 * Builds a 300-wide equipment panel. It holds a three-column grid of character slots, a row with
 * the character's damage and defense, and a scrolling list with one stats entry per equipped item,
 * or a notice when nothing is equipped. updateItems rebuilds the slots and the list from the
 * entity's container, so entity must be set first through setEntity or onPlayerChanged. Dropping a
 * dragged item sends an Equip request through C.session. The panel itself only changes when
 * updateItems runs again.
 */
package fabrica.game.hud.player;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.action.Equip;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGridView;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.g2d.UIStack;
import fabrica.game.LocalEntity;
import fabrica.game.hud.Dragging;
import fabrica.game.hud.control.AttributeLabel;
import fabrica.game.hud.inventory.CharEquipSlot;
import fabrica.game.hud.inventory.CharEquipSlotButton;
import fabrica.i18n.Translate;
import fabrica.utils.QualityUtils;

import java.util.ArrayList;

public class EquipHud extends UIGroup {
    /**
     * Null until setEntity or onPlayerChanged runs, and updateItems dereferences it.
     */
    public LocalEntity entity;
    /**
     * Nine slots in fixed order. The grid places them three per row, so a slot's index decides its
     * cell.
     */
    private final ArrayList<CharEquipSlot> items;
    private UIGridView<CharEquipSlot> view;
    private UIStack charStatsPanel;
    private AttributeLabel charAttackAttribute;
    private AttributeLabel charDefenseAttribute;
    private UIStack statsList;
    private UIScrollView equippedScroll;
    private UILabel nothingEquippedLabel;

    public EquipHud() {
        allowDrop = true;
        this.items = new ArrayList<>();

        width.set(300);

        // Every grid cell becomes a CharEquipSlotButton that holds a reference back to this HUD.
        view = new UIGridView<CharEquipSlot>(3) {
            @Override
            protected UICollectionViewItem<CharEquipSlot> createViewItem(CharEquipSlot item) {
                return new CharEquipSlotButton(EquipHud.this);
            }
        };
        view.y.top(0);
        add(view);

        // slot 0 marks an empty grid cell
        items.add(new CharEquipSlot((byte) 0));
        // With three columns, the rows read 0 4 0, then 6 3 5, then 0 2 0. This places slot 3 in
        // the center, and the zero cells stay blank.
        items.add(new CharEquipSlot((byte) 4));
        items.add(new CharEquipSlot((byte) 0)); //TODO new panel with buffs
        items.add(new CharEquipSlot((byte) 6));
        items.add(new CharEquipSlot((byte) 3));
        items.add(new CharEquipSlot((byte) 5));
        items.add(new CharEquipSlot((byte) 0));
        items.add(new CharEquipSlot((byte) 2));
        items.add(new CharEquipSlot((byte) 0));

        // The attack and defense row sits 310 from the top, below the grid.
        charStatsPanel = add(new UIStack());
        charStatsPanel.y.top(310);
        charStatsPanel.orientation = Orientation.Horizontal;
        charStatsPanel.height.set(25);
        charStatsPanel.spacing = 20;
        charAttackAttribute = charStatsPanel.add(new AttributeLabel());
        charDefenseAttribute = charStatsPanel.add(new AttributeLabel());

        statsList = new UIStack();
        statsList.width.set(280);
        UIImage equippedStatsPanel = add(new UIImage(Assets.hud.panelScroll));
        // The margin of 340 places the stats list under the attack and defense row.
        equippedStatsPanel.marginTop = 340;
        equippedStatsPanel.width.set(300); // TODO remove? may conflict bounds
        equippedScroll = equippedStatsPanel.add(new UIScrollView(statsList));
        equippedScroll.margin(5);

        // Shares the scroll panel with the list. After updateItems, exactly one of the two is
        // visible.
        nothingEquippedLabel = new UILabel(Translate.translate("Hud.Equip.NothingEquipped"), Assets.font.light, true);
        nothingEquippedLabel.margin(10);
        nothingEquippedLabel.wrap = true;
        equippedStatsPanel.add(nothingEquippedLabel);

        listener = new UIListener() {
            @Override
            public void onDrop(UIControl draggable, float x, float y, int pointer) {
                // Only Dragging controls that carry an ItemState are handled, and any other drop
                // is ignored.
                if (draggable instanceof Dragging) {
                    Dragging dragging = (Dragging) draggable;
                    Object droppingContent = dragging.content;
                    if (droppingContent instanceof ItemState) {
                        ItemState droppingItem = (ItemState) droppingContent;
                        Dna droppingDna = DnaMap.get(((ItemState) droppingContent).dnaId);

                        // send equip to server
                        if (dragging.event == 14 && droppingItem.equippedAt == 0) {
                            // only equipment and weapons can be equipped here
                            if (droppingDna.equip != EquipType.None || ActionType.match(droppingDna.actions, ActionType.Throw)) {
                                // Only sent for drag event 14 and items whose equippedAt is 0.
                                // carry is true when the item has no equip type, which is the
                                // throwable case. toSlot is always 0 here.
                                Equip equip = new Equip();
                                equip.parentId = droppingItem.ownerId;
                                equip.itemId = droppingItem.firstEntityId; // get first registered entity
                                equip.toId = C.context.player.id;
                                equip.carry = droppingDna.equip == EquipType.None;
                                equip.toSlot = 0;

                                // The request goes out as message type 38, with no local change.
                                // The slots only update when content-change callbacks later reach
                                // updateItems.
                                C.session.send((byte) 38, equip);
                            }
                        }
                    }
                }
            }
        };
    }

    public void setEntity(LocalEntity entity) {
        this.entity = entity;
    }

    public void onPlayerChanged() {
        entity = C.context.player;
    }

    /**
     * Only redraws the existing cells and does not rescan the container. updateItems does the full
     * rebuild.
     */
    public void onPlayerItemChanged() {
        view.refreshContent();
    }

    public void onPlayerContentChanged() {
        updateItems();
    }

    /**
     * For each non-zero slot, clears it and then scans every container item, so the cost is slots
     * times items. Every item whose equippedAt matches fills the cell and adds a stats entry. If
     * two items share a slot, the later one owns the cell, but both get entries and both are
     * counted.
     */
    public void updateItems() {
        charAttackAttribute.setDamage(Translate.translateFormat("Hud.EquipHud.CharDamage", entity.dna.healthDamage));
        charDefenseAttribute.setDefense(Translate.translateFormat("Hud.EquipHud.CharDefense", entity.state.defense));

        charStatsPanel.layout();

        // update equipped slots
        int equippedCount = 0;
        // Cleared first so that repeated calls do not pile up old entries.
        statsList.clear();
        for (CharEquipSlot item : items) {
            if (item.slot != 0) {
                item.setEmpty();

                for (int i = 0; i < entity.containerState.size; i++) {
                    ItemState state = entity.containerState.items[i];

                    if (state.equippedAt == item.slot) {
                        item.setContent(state);
                        statsList.add(createItemStats(state));
                        equippedCount++;
                    }
                }
            }
        }

        // The grid takes the panel's width before its items are assigned.
        view.width.set(width.value);
        view.setItems(items);

        if (equippedCount > 0) {
            statsList.layout();
            equippedScroll.visible = true;
            nothingEquippedLabel.visible = false;
        } else {
            nothingEquippedLabel.visible = true;
            equippedScroll.visible = false;
        }

        // Needed because the scroll view and the notice swapped visibility.
        invalidate(); // might have invisible/visible controls above
    }

    /**
     * Builds one 60-high list row: a background, the item icon, the quality-adjusted name, and a
     * stats row indented by 50 beside the icon.
     */
    private UIControl createItemStats(ItemState item) {
        final float MARGIN = 50;

        UIGroup entry = new UIGroup();
        entry.height.set(60);

        entry.add(new UIImage(Assets.hud.panel));

        Dna dna = DnaMap.get(item.dnaId);

        UIIcon icon = entry.add(new UIIcon(Assets.icons.findByDna(dna)));
        icon.setSize(50, 50);
        icon.y.top(5);

        String itemName = QualityUtils.getName(dna, Translate.translate(dna), item.name, item.quality);
        UILabel name = entry.add(new UILabel(itemName, Assets.font.light));
        name.y.top(0);
        name.marginLeft = MARGIN;

        UIStack statsRow = entry.add(new UIStack());
        statsRow.marginLeft = MARGIN;
        statsRow.height.set(25);
        statsRow.y.bottom(5);
        statsRow.orientation = Orientation.Horizontal;
        statsRow.spacing = 10;

        if (dna.healthDamage > 0) {
            AttributeLabel attack = statsRow.add(new AttributeLabel());
            // Damage is scaled by quality and truncated to int. For example, 12 damage at quality
            // 1.3 gives 15.6, shown as 15. The fire rate is passed through unchanged.
            attack.setDamagePerSecond((int) (dna.healthDamage * item.quality), dna.rate);
        }

        if (dna.defense > 0) {
            AttributeLabel defense = statsRow.add(new AttributeLabel());
            defense.setDefense((int) (dna.defense * item.quality));
        }

        statsRow.layout();

        // ugly: fit bonus into layout
        Drawable specialtyBadgeDrawable = Assets.icons.findSpecialtyBadge(dna.id);
        // The bonus text, formatted with 50, appears only for items that have a specialty badge
        // and positive defense.
        if (specialtyBadgeDrawable != null && dna.defense > 0) {
            UILabel bonusLabel = entry.add(new UILabel(Translate.translateFormat("Hud.SpecialtyBonus", 50f), Assets.font.light));
            bonusLabel.hAlignment = BitmapFont.HAlignment.RIGHT;
            bonusLabel.x.right(30);
            bonusLabel.y.bottom(5);

            UIIcon specialtyIcon = entry.add(new UIIcon(specialtyBadgeDrawable));
            specialtyIcon.setSize(25, 25);
            specialtyIcon.x.right(5);
            specialtyIcon.y.bottom(5);
        }

        return entry;
    }

    public LocalEntity getEntity() {
        return entity;
    }
}
