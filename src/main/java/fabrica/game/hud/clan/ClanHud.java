/*
 * Clan dialog holding a tab group whose tabs depend on whether the player is in a clan. The rank
 * and search tabs are added on every rebuild, plus either a create tab or a manage tab labelled
 * with the clan tag. refresh rebuilds the tabs when forced or when C.clans returns a different
 * current clan object. open always forces a rebuild, and the editor forces one after a successful
 * create or update.
 */
package fabrica.game.hud.clan;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UILabel;
import fabrica.g2d.UITabGroup;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanWithMemberInfo;

public class ClanHud extends DialogHud {

    /**
     * The current clan seen at the last rebuild; it is compared by reference, so a new object with
     * the same data still counts as a change.
     */
    private ClanWithMemberInfo previousClanInfo;

    private UITabGroup tabGroup;
    private UIButton tabButtonRank;
    private UIButton tabButtonSearch;
    private UIButton tabButtonCreate;
    private UIButton tabButtonManage;
    private UILabel tabButtonManageLabel;

    private ClanRankHud rankHud;
    private ClanSearchHud searchHud;

    public ClanHud() {
        super(Translate.translate("Hud.Clan.Title"));
        setSize(600f, 700f);
        header.setIcon(Assets.hud.iconClans);

        float tabHeight = 85f;
        // Each tab is a third of the dialog width minus 8, for example 600 / 3 - 8 = 192.
        float tabWidth = (width.value / 3) - 8;

        // tabs
        tabGroup = body.add(new UITabGroup(tabHeight));
        tabGroup.marginTop = 10f;

        tabButtonRank = new UIButton(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        tabButtonRank.add(new UILabel(Translate.translate("Hud.Clan.Tab.Rank"), Assets.font.normal, true));
        tabButtonRank.setSize(tabWidth, tabHeight);

        tabButtonSearch = new UIButton(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        tabButtonSearch.add(new UILabel(Translate.translate("Hud.Clan.Tab.Search"), Assets.font.normal, true));
        tabButtonSearch.setSize(tabWidth, tabHeight);

        tabButtonCreate = new UIButton(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        tabButtonCreate.add(new UILabel(Translate.translate("Hud.Clan.Tab.Create"), Assets.font.normal, true));
        tabButtonCreate.setSize(tabWidth, tabHeight);

        tabButtonManage = new UIButton(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);
        tabButtonManageLabel = tabButtonManage.add(new UILabel("", Assets.font.normal, true));
        tabButtonManage.setSize(tabWidth, tabHeight);

        // tabs
        rankHud = new ClanRankHud();
        searchHud = new ClanSearchHud();
    }

    public void refresh(boolean force) {
        if(force || previousClanInfo != C.clans.getCurrentClan()) {
            previousClanInfo = C.clans.getCurrentClan();

            // clear the tab group
            tabGroup.clearTabs();

            // populate the tab group
            tabGroup.add(tabButtonRank, rankHud);
            tabGroup.add(tabButtonSearch, searchHud);

            // The create and manage panels are built anew on every rebuild, so an unsaved editor
            // draft is lost, while the rank and search panels are reused.
            if(C.clans.getCurrentClan() == null) {
                tabGroup.add(tabButtonCreate,  new ClanEditorHud());
            }
            else {
                tabButtonManageLabel.setText(C.clans.getCurrentClan().getClanInfo().getTag());
                ClanManageHud clanManageHud = new ClanManageHud();
                clanManageHud.setClanInfo(C.clans.getCurrentClan().getClanInfo());

                // manage tab
                tabGroup.add(tabButtonManage, clanManageHud);
                // Only the manage tab is selected explicitly; without a clan no select call is
                // made.
                tabGroup.select(tabButtonManage);
            }
        }
    }

    @Override
    public void open() {
        super.open();
        refresh(true);
    }
}
