/*
 * Shows a right-aligned specialty badge with a bonus text to its left, and sizes its own width to
 * fit that text.
 */
package fabrica.game.hud.control;

import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.i18n.Translate;

public class SpecialtyLabel extends UIGroup {
    UIIcon icon;
    UILabel label;

    public SpecialtyLabel () {
        width.set(75);

        icon = add(new UIIcon());
        icon.width.set(25);
        icon.height.set(25);
        icon.x.right(0);

        label = add(new UILabel("", Assets.font.light));
        label.marginRight = 25;
        label.y.center();
    }

    private void show () {
        visible = true;
        // The 25 right margin matches the icon width. For example, a text width of 100 with
        // invScale 0.5 gives 25 + 50 = 75.
        width.set(label.marginRight + label.getTextWidth() * resolution.invScale);
        invalidate();
    }

    public void setSpecialty (Dna dna) {
        icon.drawable = Assets.icons.findSpecialtyBadge(dna.id);
        // The bonus value in the text is fixed at 50, whatever the Dna.
        label.setText(Translate.translateFormat("Hud.SpecialtyBonus", 50.0F));
        show();
    }
}
