/*
 * Small badge that pairs an attribute icon with a short text. Each setter picks the badge icon,
 * formats the text and calls show, which makes the badge visible and sizes its width to fit the
 * text. The width starts at 75 until the first setter runs.
 */
package fabrica.game.hud.control;

import com.badlogic.gdx.graphics.Color;

import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.i18n.Translate;

public class AttributeLabel extends UIGroup {
    UIIcon icon;
    UILabel label;

    public AttributeLabel() {
        width.set(75);

        icon = add(new UIIcon());
        icon.width.set(25);
        icon.height.set(25);

        label = add(new UILabel("", Assets.font.light));
        label.marginLeft = 25;
        label.y.center();
    }

    private void show() {
        visible = true;
        // Width is the 25 px icon margin plus the measured text width converted with invScale, so
        // the badge hugs its text instead of keeping the fixed 75.
        width.set( label.marginLeft + label.getTextWidth() * resolution.invScale );
        // Invalidation is needed so the parent lays the badge out again at its new width.
        invalidate();
    }

    public void setHealth(int value, int max) {
        icon.drawable = Assets.icons.badgeHealth;
        // A full value shows one number, for example 100; otherwise both numbers are shown, for
        // example 80 and 100 as "80/100".
        if(value == max) label.setText("" + value);
        else label.setText( value + "/" + max );
        show();
    }

    public void setEnergy(int value, int max) {
        icon.drawable = Assets.icons.badgeEnergy;
        if(value == max) label.setText("" + value);
        else label.setText( value + "/" + max );
        show();
    }

    public void setDamage( int value ) {
        icon.drawable = Assets.icons.badgeAttack;
        label.setText( Translate.translateFormat( "Hud.Item.Damage", value ) );
        show();
    }
    public void setDamage(String text) {
        icon.drawable = Assets.icons.badgeAttack;
        label.setText( text );
        show();
    }

    public void setDamagePerSecond( int damage, float rate ) {
        icon.drawable = Assets.icons.badgeAttack;
        // The second format argument is damage per unit of rate as a float. For example, damage 10
        // at rate 0.5 gives 20.0. A rate of 0 gives Infinity rather than an exception, because the
        // division is in float.
        label.setText( Translate.translateFormat( "Hud.Item.DamagePerSecond", damage, damage / rate ) );
        show();
    }

    public void setDefense( int value ) {
        icon.drawable = Assets.icons.badgeDefense;
        label.setText( "" + value );
        show();
    }

    public void setDefense( String value ) {
        icon.drawable = Assets.icons.badgeDefense;
        label.setText( value );
        show();
    }

    public void setAddHealth( int value ) {
        icon.drawable = Assets.icons.badgeAddLife;
        label.setText( "" + value );
        show();
    }

    public void setAddEnergy( int value ) {
        icon.drawable = Assets.icons.badgeAddEnergy;
        label.setText( "" + value );
        show();
    }

    public void setWeight( int value ) {
        icon.drawable = Assets.icons.badgeWeight;
        label.setText( "" + value );
        show();
    }

    public void setLevel( byte value ) {
        icon.drawable = Assets.icons.badgeLevel;
        label.setText( "" + value );
        show();
    }

    public void setRequiredLevel(byte value) {
        icon.drawable = Assets.icons.badgeLock;
        label.setText(Translate.translateFormat("Hud.RequiredLevel", value));
        // Tints the label light red to flag a level the player has not reached.
        label.color(new Color(1, 0.5f, 0.5f, 1));
        show();
    }

    public void setSpecialty(Dna dna) {
        icon.drawable = Assets.icons.findSpecialtyBadge(dna.id);
        // The bonus passed to the format is always 50.0, whatever the specialty.
        label.setText( Translate.translateFormat("Hud.SpecialtyBonus", 50.0f) );
        show();
    }
}
