/*
 * A selection button for one entity. It shows the entity's icon, a hair overlay when the entity's
 * dna says its icon is a character, and a class badge when one exists, and it tints the icon by
 * the entity's quality. A first tap selects the entity through the shared context, and a tap on
 * the already selected entity runs the context's fast action. Each frame, act keeps the checked
 * state in step with the current selection.
 */
package fabrica.game.hud.action;

import fabrica.C;
import fabrica.api.model.HairModel;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;

public class SelectionItemButton extends UIButton {
    LocalEntity entity;
    UIIcon icon, hairIcon;

    public SelectionItemButton(LocalEntity entity, float size) {
        super(Assets.hud.buttonSelectionListUp, Assets.hud.buttonSelectionListDown);

        setSize(size, size);

        this.entity = entity;
        x.right(0f);

        // Only buttons larger than 100, such as the first list item at 125, get a fixed 100×100
        // centered icon.
        if (size > 100) {
            icon = add(new UIIcon());
            icon.setSize(100f, 100f);
            icon.x.center();
            icon.y.center();
        } else {
            icon = add(new UIIcon());
        }

        hairIcon = new UIIcon();

        // The badge and hair icon are children of the icon, so they follow its position and size.
        badge = new UIIcon();
        badge.setBounds(0f, 55f, 25f, 25f);

        icon.add(badge);
        icon.add(hairIcon);

        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                if (C.context.getSelected() == SelectionItemButton.this.entity) {
                    C.context.fastAction();
                } else {
                    C.context.setSelected(SelectionItemButton.this.entity);
                }
            }
        };

        icon.drawable = Assets.icons.findByDna(entity.dna);

        if (entity.dna.iconIsChar) {
            hairIcon.drawable = Assets.icons.findByHairType(HairModel.getFromId(entity.state.hairModel));
        } else {
            hairIcon.drawable = null;
        }

        badge.drawable = Assets.icons.findClassBadge(entity.state);
        // The badge is hidden when no class badge exists for the entity's state.
        badge.visible = (badge.drawable != null);

        float quality = entity.state.quality;

        // Equippable entities below full quality are greyed. Quality 0.5 gives (int)(155·0.5)+100
        // = 177, and zero or negative quality drops to 25.
        if (quality < 1 && entity.dna.equip != EquipType.None) {
            int qualityInteger = (int) (155 * quality) + 100;
            if (quality <= 0) {
                qualityInteger = 25;
            }
            icon.color(qualityInteger, qualityInteger, qualityInteger);
        } else {
            icon.color(255, 255, 255);
        }
    }

    private final UIIcon badge;

    @Override
    protected void act(float dt) {
        // Re-evaluated every frame, so the highlight follows selection changes made anywhere else.
        checked = entity == C.context.getSelected();
    }
}
