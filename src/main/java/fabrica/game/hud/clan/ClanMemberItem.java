/*
 * A read-only row for one clan member, used when the viewer cannot manage the clan. It shows a
 * role badge, the character avatar, the name and the translated role text, left to right in a row
 * 50 high.
 */
package fabrica.game.hud.clan;

import fabrica.api.session.PlayerInfo;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItemGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.game.hud.control.EntityIcon;
import fabrica.game.hud.dialog.LabelHud;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanMemberInfo;

public class ClanMemberItem extends UICollectionViewItemGroup<ClanMemberInfo> {

    private UIImage badgeIcon;
    private final EntityIcon icon;
    private final LabelHud labelHud;

    private UILabel roleLabel;

    public ClanMemberItem() {

        height.set(50);

        badgeIcon = add(new UIImage());
        badgeIcon.setSize(25, 25);
        badgeIcon.y.center();
        badgeIcon.x.left(0);

        icon = add(new EntityIcon());
        icon.setSize(50, 50);
        icon.y.center();
        icon.x.left(30);

        labelHud = add(new LabelHud(25, Assets.font.light));
        labelHud.x.set(80, (byte) 0);
        labelHud.y.center();

        roleLabel = add(new UILabel("", Assets.font.light));
        roleLabel.x.set(420, (byte) 0);
        roleLabel.y.center();
        roleLabel.color(120, 120, 90);
    }

    @Override
    public void refresh() {
        // Rebuilds every child from the bound item on each refresh. The avatar needs only the DNA
        // id and the hair style, so a fresh PlayerInfo carries just those two fields.
        badgeIcon.drawable = Assets.icons.findClanRoleBadge(item.getClanMemberRole());

        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.dnaId = item.getCharacterDnaId();
        playerInfo.hairType = item.getCharacterHairStyle();

        icon.setIcon(playerInfo);

        labelHud.setName(item.getUsername());
        labelHud.setClanMemberRole(item.getClanMemberRole());

        // The translation key is "ClanMemberRole." followed by the role's string form.
        roleLabel.setText(Translate.translate("ClanMemberRole." + item.getClanMemberRole()));
    }

}
