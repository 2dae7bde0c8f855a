/*
 * Shows a clan's description, its member list and leave and edit buttons, and sends member changes
 * to the social clan API. setClanInfo stores the clan and calls refresh, which fetches the members
 * asynchronously, sorts them and fills the list. Rows get role buttons only when the current
 * player is a Leader or CoLeader of their current clan. Role changes from those rows arrive
 * through onUpdateMember, and after each successful API call a ClanChange message is sent on the
 * session. The edit button swaps the manage group for the editor and passes it the same clanInfo.
 */
package fabrica.game.hud.clan;

import fabrica.Api;
import fabrica.C;
import fabrica.api.message.ClanChange;
import fabrica.api.response.APIResponse;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.constants.SocialEnums.ClanMemberRole;
import fabrica.utils.AsyncApiCall;
import fabrica.utils.AsyncApiExecutor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClanManageHud extends UIGroup implements ClanMemberManageItem.ClanMemberManageItemListener {

    /**
     * The clan being shown, set by setClanInfo. The listMembers, deleteMember and updateMember
     * calls and the editor all read it, so it must be non-null before refresh or any button tap.
     */
    private ClanInfo clanInfo;

    private final Comparator<ClanMemberInfo> clanMemberComparator = new Comparator<ClanMemberInfo>() {

        @Override
        public int compare(ClanMemberInfo o1, ClanMemberInfo o2) {
            // Orders members for the list: higher role id first, then higher rank, then username
            // ascending. For roles with ids 1 and 3, the id 3 member as o1 gives 3 <= 1 false, so
            // the result is -1 and it sorts first. Equal roles and ranks fall back to
            // String.compareTo on the usernames.
            int i = -1;

            if (o1.getClanMemberRole() != o2.getClanMemberRole()) {
                i = o1.getClanMemberRole().getId() <= o2.getClanMemberRole().getId() ? 1 : -1;
            } else {

                if (o1.getRank() != o2.getRank()) {
                    i = o1.getRank() <= o2.getRank() ? 1 : -1;
                } else {
                    i = o1.getUsername().compareTo(o2.getUsername());
                }
            }

            return i;
        }
    };

    /**
     * Holds the description, the member list and both buttons, and is hidden while the editor is
     * shown.
     */
    private UIGroup manageGroup;
    private ClanEditorHud editorHud;
    private final ClanDescriptionPanel descriptionPanel;

    private final UILabel loadingLabel;
    private final UIListView<ClanMemberInfo> listView;

    private UIButton editButton;

    public ClanManageHud() {

        margin(10f);

        manageGroup = add(new UIGroup());

        editorHud = add(new ClanEditorHud());
        // The editor starts hidden, and only the edit button's tap shows it.
        editorHud.visible = false;

        descriptionPanel = manageGroup.add(new ClanDescriptionPanel());
        descriptionPanel.height.set(200);
        descriptionPanel.y.top(0);
        manageGroup.add(descriptionPanel);

        UIImage usersPanel = new UIImage(Assets.hud.panelScroll);
        usersPanel.height.set(200);
        usersPanel.x.center();
        usersPanel.y.top(200);
        manageGroup.add(usersPanel);

        // Shown until a successful member fetch replaces it with the list.
        loadingLabel = new UILabel(Translate.translate("Hud.LoadAndWait"), Assets.font.normal, true);
        usersPanel.add(loadingLabel);

        listView = new UIListView<ClanMemberInfo>() {

            @Override
            protected UICollectionViewItem<ClanMemberInfo> createViewItem(ClanMemberInfo item) {
                // The row type is chosen when the view item is created, from the viewer's own
                // role, not from the listed member's role.
                return canManage() ? new ClanMemberManageItem(ClanManageHud.this) : new ClanMemberItem();
            }
        };

        listView.width.set(540);

        listView.spacing = 2;
        usersPanel.add(new UIScrollView(listView)).margin(5);

        UIButton leaveButton = new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown);
        leaveButton.add(new UILabel(Translate.translate("Hud.Clan.Manage.Leave"), Assets.font.normal, true));
        leaveButton.setSize(275, 85);
        leaveButton.x.right(0);
        leaveButton.y.bottom(10);
        leaveButton.listener = new UIListener() {

            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // Leaving only runs after the player accepts the confirmation.
                C.gameHud.onShowConfirmation(Translate.translate("Hud.Clan.Confirm.Leave"), new Runnable() {

                    @Override
                    public void run() {
                        onLeaveClan();
                    }
                });
            }
        };
        manageGroup.add(leaveButton);

        editButton = new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown);
        editButton.add(new UILabel(Translate.translate("Hud.Clan.Manage.Edit"), Assets.font.normal, true));
        editButton.setSize(275, 85);
        editButton.x.left(0);
        editButton.y.bottom(10);

        editButton.listener = new UIListener() {

            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // Swaps the views rather than stacking them: the manage group is hidden and the
                // editor gets the current clanInfo.
                manageGroup.visible = false;
                editorHud.visible = true;
                editorHud.setClanInfo(clanInfo);
            }
        };
        manageGroup.add(editButton);

    }

    /**
     * Stores the clan and immediately reloads its description and members.
     */
    public void setClanInfo(ClanInfo clanInfo) {
        this.clanInfo = clanInfo;

        refresh();
    }

    public void refresh() {
        // Hides the old list and shows the loading text until the new member list arrives. If the
        // response is not OK, it stays this way.
        loadingLabel.visible = true;
        listView.visible = false;
        descriptionPanel.setClanInfo(clanInfo);

        // Only Leaders and CoLeaders can edit. For anyone else the button is disabled and drawn at
        // quarter opacity.
        editButton.enabled = canManage();
        editButton.opacity = editButton.enabled ? 1f : .25f;

        AsyncApiExecutor.execute(new AsyncApiCall<List<ClanMemberInfo>>() {

            @Override
            public APIResponse<List<ClanMemberInfo>> execute() {
                return Api.social.clanAPI().listMembers(
                        clanInfo.getClanKey(),
                        C.sessionManager.getCachedSessionKey());
            }

            @Override
            public void onComplete(APIResponse<List<ClanMemberInfo>> response) {
                if (response.getStatus() == APIResponse.Status.OK) {
                    List<ClanMemberInfo> items = response.getBody();
                    // Sorts the response list in place with clanMemberComparator before handing it
                    // to the list view.
                    Collections.sort(items, clanMemberComparator);
                    listView.setItems(items);
                    loadingLabel.visible = false;
                    listView.visible = true;
                    // The member count is taken from the fetched list's size, then the description
                    // panel is redrawn so it shows the new count.
                    clanInfo.setClanMemberCount(items.size());
                    descriptionPanel.setClanInfo(clanInfo);
                }
            }
        });

    }

    /**
     * True when the player's own role in their current clan is Leader or CoLeader. It reads
     * C.clans.getCurrentClan(), so a current clan must be set.
     */
    private boolean canManage() {
        ClanMemberRole role = C.clans.getCurrentClan().getClanMemberRole();

        return role == ClanMemberRole.Leader || role == ClanMemberRole.CoLeader;
    }

    /**
     * Called by a manage row with the role chosen for a member. None means removal: the member is
     * deleted and, on OK, the whole list is fetched again through refresh. Any other role is
     * updated and, on OK, set on the local member object, and the list only redraws, without a new
     * fetch.
     */
    @Override
    public void onUpdateMember(final ClanMemberInfo member, final ClanMemberRole newRole) {

        if (newRole == ClanMemberRole.None) {
            C.gameHud.asyncApiCall(new AsyncApiCall<Void>() {

                @Override
                public APIResponse<Void> execute() {
                    return Api.social.clanAPI().deleteMember(
                            clanInfo.getClanKey(),
                            member.getPublicUserKey(),
                            C.sessionManager.getCachedSessionKey());
                }

                @Override
                public void onComplete(APIResponse<Void> response) {
                    if (response.getStatus() == APIResponse.Status.OK) {
                        refresh();

                        // Tells the session about the removal, keyed by the clan id and the
                        // removed member's public key.
                        C.session.send(
                                (byte) 33,
                                new ClanChange(
                                        ClanChange.MemberRemoved,
                                        clanInfo.getId(),
                                        member.getPublicUserKey(),
                                        member.getUsername()));
                    }
                }
            });
        } else {
            C.gameHud.asyncApiCall(new AsyncApiCall<Void>() {

                @Override
                public APIResponse<Void> execute() {
                    return Api.social.clanAPI().updateMember(
                            clanInfo.getClanKey(),
                            member.getPublicUserKey(),
                            newRole,
                            C.sessionManager.getCachedSessionKey());
                }

                @Override
                public void onComplete(APIResponse<Void> response) {
                    if (response.getStatus() == APIResponse.Status.OK) {
                        member.setClanMemberRole(newRole);
                        listView.refreshContent();

                        // The text field packs the username and the role name with a semicolon, so
                        // a member named alice made CoLeader gives alice;CoLeader.
                        C.session.send(
                                (byte) 33,
                                new ClanChange(
                                        ClanChange.MemberRole,
                                        clanInfo.getId(),
                                        member.getPublicUserKey(),
                                        member.getUsername() + ";" + newRole.name()));
                    }
                }
            });

        }
    }

    /**
     * Removes the current player from the clan by deleting their own public user key. On OK, the
     * player's clan id is set to 0, the current clan to null and the clan HUD is refreshed, then a
     * MemberLeft message is sent. clanInfo is still read for the message's clan id after the
     * current clan is cleared.
     */
    private void onLeaveClan() {
        C.gameHud.asyncApiCall(new AsyncApiCall<Void>() {

            @Override
            public APIResponse<Void> execute() {
                return Api.social.clanAPI().deleteMember(
                        clanInfo.getClanKey(),
                        C.sessionManager.getPublicUserKey(),
                        C.sessionManager.getCachedSessionKey());
            }

            @Override
            public void onComplete(APIResponse<Void> response) {
                if (response.getStatus() == APIResponse.Status.OK) {

                    C.context.player.state.clanId = 0;
                    C.clans.setCurrentClan(null);

                    C.gameHud.getClanHud().refresh(true);

                    C.session.send(
                            (byte) 33,
                            new ClanChange(ClanChange.MemberLeft,
                                    clanInfo.getId(),
                                    C.sessionManager.getPublicUserKey(),
                                    C.sessionManager.getUsername()));
                }
            }
        });
    }
}
