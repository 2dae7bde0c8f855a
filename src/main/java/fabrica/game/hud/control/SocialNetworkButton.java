/*
 * Builds a button for a social network site, with a 50-square icon on the left and an optional
 * label. The icon and button color are chosen per site, and setSocialNetworkSite can be called
 * again later to switch them.
 */
package fabrica.game.hud.control;

import com.badlogic.gdx.graphics.Color;

import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.social.constants.SocialEnums;

public class SocialNetworkButton extends UIButton {
    private UIImage icon = add(new UIImage());
    private UILabel label;

    public SocialNetworkButton (SocialEnums.SocialNetworkSite site, String text) {
        super(Assets.hud.slotActionDown, Assets.hud.slotActionUp);
        icon.setSize(50, 50);
        icon.x.left(5);
        icon.y.center();

        height.set(70);

        // With empty text no label is created and label stays null; setLabel and getLabel then
        // have no label to work with.
        if (!text.isEmpty()) {
            label = add(new UILabel(text, Assets.font.normal, true));
            label.marginLeft = 45;
        }

        setSocialNetworkSite(site);
    }

    public void setSocialNetworkSite (SocialEnums.SocialNetworkSite site) {
        // Default icon comes from the map. None, Garvatix and Deonn replace it below.
        icon.drawable = Assets.hud.socialNetworkIcons.get(site);
        switch (site) {
            case None:
                icon.drawable = Assets.icons.iconGuestCharacter;
                color(217, 216, 202);
                break;
            case GooglePlus:
                color(211, 72, 54);
                break;
            case Facebook:
                color(59, 89, 152);
                break;
            case Garvatix:
            case Deonn:
                color(Color.DARK_GRAY);
                icon.drawable = Assets.hud.iconLogin;
                break;
            // Sites without a case keep the icon from the map and whatever color the button
            // already had.
            default:
                break;
        }
    }

    /**
     * Requires a label, which exists only when the constructor received non-empty text.
     */
    public void setLabel (String text) {
        label.setText(text);
    }

    public UILabel getLabel () {
        return label;
    }


    public void centerIcon () {
        icon.x.center();
    }
}
