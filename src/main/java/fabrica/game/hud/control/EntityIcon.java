/*
 * Character portrait made of a base icon with a hair icon drawn as a child on top. Each setIcon
 * overload picks the base drawable from an item id or a dna. The hair icon is shown only when that
 * dna's iconIsChar flag is set, and hidden otherwise. The name-based overloads show the guest icon
 * for any name starting with "guest" in any letter case. The PlayerInfo and id overloads also show
 * it for an id DnaMap does not contain.
 */
package fabrica.game.hud.control;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.api.model.HairModel;
import fabrica.api.session.PlayerInfo;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;

public class EntityIcon extends UIIcon {
    private UIIcon hairIcon = add(new UIIcon());

    public EntityIcon() {
        hairIcon.visible = false;
    }

    public void setIcon(EntityState entityState) {
        // The name is lower-cased first, so "Guest42" and "GUEST" also match.
        if(entityState.name != null && entityState.name.toLowerCase().startsWith("guest")) {
            drawable = Assets.icons.iconGuestCharacter;
            hairIcon.visible = false;
        }else {
            Dna dna = DnaMap.get(entityState.dnaId);
            drawable = Assets.icons.findByDna(dna);

            if(dna.iconIsChar) {
                hairIcon.visible = true;
                hairIcon.drawable = Assets.icons.findByHairType(HairModel.getFromId(entityState.hairModel));
            }else{
                hairIcon.visible = false;
            }
        }
    }

    public void setIcon(PlayerInfo playerInfo) {
        if(playerInfo.name != null && playerInfo.name.toLowerCase().startsWith("guest")) {
            drawable = Assets.icons.iconGuestCharacter;
            hairIcon.visible = false;
        }else if(DnaMap.contains(playerInfo.dnaId)) {
            Dna dna = DnaMap.get(playerInfo.dnaId);
            drawable = Assets.icons.findByDna(dna);

            if(dna.iconIsChar) {
                hairIcon.visible = true;
                hairIcon.drawable = Assets.icons.findByHairType(HairModel.getFromId(playerInfo.hairType));
            }else{
                hairIcon.visible = false;
            }
        }else{
            drawable = Assets.icons.iconGuestCharacter;
            hairIcon.visible = false;
        }
    }

    public void setIcon(int charDnaId, int hairDnaId) {
        if(DnaMap.contains(charDnaId)) {
            Dna dna = DnaMap.get(charDnaId);
            drawable = Assets.icons.findByDna(dna);

            if(dna.iconIsChar) {
                hairIcon.visible = true;
                // The hair id is narrowed to a byte, so values above 127 wrap, for example 200
                // becomes -56.
                hairIcon.drawable = Assets.icons.findByHairType(HairModel.getFromId((byte) hairDnaId));
            }else{
                hairIcon.visible = false;
            }
        }else{
            drawable = Assets.icons.iconGuestCharacter;
            hairIcon.visible = false;
        }
    }

    /**
     * A plain dna never shows the hair icon.
     */
    public void setIcon(Dna dna) {
        drawable = Assets.icons.findByDna(dna);
        hairIcon.visible = false;
    }
}
