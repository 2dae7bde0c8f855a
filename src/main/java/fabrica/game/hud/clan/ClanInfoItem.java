/*
 * One row in a clan list, showing the clan symbol, rank, tag and points inside a 560 by 80 button.
 * init stores the clan through the base class and calls refresh. refresh copies the clan's values
 * into the labels and tints the tag with the clan's foreground colour.
 */
package fabrica.game.hud.clan;

import fabrica.assets.Assets;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.social.api.response.body.ClanInfo;

class ClanInfoItem extends UICollectionViewItemButton<ClanInfo> {

    private ClanSymbol clanIcon;
    private UILabel rankLabel;
    private UILabel nameLabel;
    private UILabel pointsLabel;
    private UIImage pointsIcon;

    public ClanInfoItem() {
        super(Assets.hud.buttonSelectionListUp, Assets.hud.buttonSelectionListDown);

        UIGroup g = add(new UIGroup());
        g.marginLeft = 20f;
        g.marginRight = 20f;

        clanIcon = g.add(new ClanSymbol());
        clanIcon.setSize(50f, 50f);
        clanIcon.y.center();

        rankLabel = g.add(new UILabel("", Assets.font.normal, false));
        rankLabel.x.left(70f);
        rankLabel.y.center();

        nameLabel = g.add(new UILabel("", Assets.font.normal, false));
        nameLabel.x.left(180f);
        nameLabel.y.center();

        pointsLabel = g.add(new UILabel("", Assets.font.normal, false));
        pointsLabel.width.set(30f);
        pointsLabel.x.right(0f);
        pointsLabel.y.center();

        pointsIcon = g.add(new UIImage(Assets.hud.iconClanPoints));
        pointsIcon.setSize(50f, 50f);
        pointsIcon.y.center();
        // The points icon sits 35 from the right edge, just left of the 30-wide number label
        // pinned at the edge.
        pointsIcon.x.right(35f);

        // default size
        setSize(560f, 80f);
    }

    @Override
    public void init(UICollectionView<ClanInfo> owner, ClanInfo item) {
        super.init(owner, item);
        refresh();
    }

    @Override
    public void refresh() {
        clanIcon.setIcon(item);
        rankLabel.setText(Integer.toString(item.getRank()));

        nameLabel.setText(item.getTag());
        // The colour int is unpacked with red in the lowest byte and blue in bits 16 to 23; for
        // example, 0xFF8040 gives r 64, g 128 and b 255.
        int clanColor = item.getForegroundColor();
        int b = (clanColor >> 16) & 255;
        int g = (clanColor >> 8) & 255;
        int r = clanColor & 255;
        nameLabel.color(r, g, b);

        pointsLabel.setText(Long.toString(item.getPoints()));
    }
}
