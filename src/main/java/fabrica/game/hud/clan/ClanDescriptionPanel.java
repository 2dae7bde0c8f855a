/*
 * Shows a read-only summary of one clan: its symbol at the top left, a wrapped description beside
 * it, and a 30-high row with rank on the left, points in the middle and member count on the right,
 * each shown as an icon followed by a number. The constructor builds the fixed layout with empty
 * labels. setClanInfo fills them in and must be called before the panel shows any clan data.
 */
package fabrica.game.hud.clan;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIStack;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.utils.StringUtils;

public class ClanDescriptionPanel extends UIGroup {

    private ClanSymbol clanSymbol;
    private UILabel clanDescriptionLabel;
    private UIStack rankPanel;
    private UILabel rankLabel;
    private UIStack pointsPanel;
    private UILabel pointsLabel;
    private UIStack membersPanel;
    private UILabel membersLabel;

    public ClanDescriptionPanel() {
        add(new UIImage(Assets.hud.dialogTalk));

        // Inner group with a 30 margin, so the content sits inside the dialog background image
        // that was added first and draws behind it.
        final UIGroup g = add(new UIGroup());
        g.margin(30f);

        clanSymbol = g.add(new ClanSymbol());
        clanSymbol.setSize(50f, 50f);
        clanSymbol.x.left(0);
        clanSymbol.y.top(0);

        clanDescriptionLabel = new UILabel("", Assets.font.light);
        clanDescriptionLabel.hAlignment = BitmapFont.HAlignment.LEFT;
        clanDescriptionLabel.vAlignment = UILabel.VAlignment.TOP;
        // The 80 left margin clears the 50-wide symbol pinned at the left edge and leaves a 30 gap
        // before the text.
        clanDescriptionLabel.marginLeft = 80f;
        clanDescriptionLabel.y.top(0);
        clanDescriptionLabel.wrap = true;
        g.add(clanDescriptionLabel);

        UIGroup detailsPanel = g.add(new UIGroup());
        detailsPanel.height.set(30f);

        // rank
        rankPanel = detailsPanel.add(new UIStack());
        rankPanel.orientation = Orientation.Horizontal;
        rankPanel.x.left(0);

        UIImage clanLevelIcon = rankPanel.add(new UIImage(Assets.hud.iconClanRank));
        clanLevelIcon.setSize(30f, 30f);

        rankLabel = rankPanel.add(new UILabel("", Assets.font.normal));
        // The 50 width is only a starting size; setClanInfo replaces it with the width of the
        // actual text.
        rankLabel.width.set(50f);

        // points
        pointsPanel = detailsPanel.add(new UIStack());
        pointsPanel.orientation = Orientation.Horizontal;
        pointsPanel.x.center();

        UIImage pointsIcon = pointsPanel.add(new UIImage(Assets.hud.iconClanPoints));
        pointsIcon.setSize(30f, 30f);

        pointsLabel = pointsPanel.add(new UILabel("", Assets.font.normal));
        pointsLabel.width.set(50f);

        // members
        membersPanel= detailsPanel.add(new UIStack());
        membersPanel.orientation = Orientation.Horizontal;
        membersPanel.x.right(0);

        UIImage clanMemberIcon = membersPanel.add(new UIImage(Assets.hud.iconClanMembers));
        clanMemberIcon.setSize(30f, 30f);

        membersLabel = membersPanel.add(new UILabel("", Assets.font.normal));
        membersLabel.hAlignment = BitmapFont.HAlignment.LEFT;
        membersLabel.width.set(50f);
    }

    /**
     * Each number label is resized to its text and its stack is laid out again, so icon and number
     * stay packed together whether the value is short or long, for example rank 7 versus rank
     * 1234.
     */
    public void setClanInfo(ClanInfo clanInfo) {
        clanSymbol.setIcon(clanInfo);

        rankLabel.setText(String.valueOf(clanInfo.getRank()));
        rankLabel.setToTextWidth();
        rankPanel.layout();

        pointsLabel.setText(String.valueOf(clanInfo.getPoints()));
        pointsLabel.setToTextWidth();
        pointsPanel.layout();

        membersLabel.setText(String.valueOf(clanInfo.getClanMemberCount()));
        membersLabel.setToTextWidth();
        membersPanel.layout();

        // A null or empty description shows a translated placeholder instead of a blank area.
        if(StringUtils.isNullOrEmpty(clanInfo.getDescription()))
            clanDescriptionLabel.setText(Translate.translate("Hud.Clan.Profile.EmptyDescription"));
        else
            clanDescriptionLabel.setText(clanInfo.getDescription());

        // Invalidates the whole panel so the outer layout also picks up the new label sizes and
        // description text.
        invalidate();
    }
}
