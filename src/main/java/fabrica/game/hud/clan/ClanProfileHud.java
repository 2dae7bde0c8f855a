/*
 * Shows one clan's profile in a dialog: a description panel, a scrolling member list fetched in
 * the background, and a join row with an editable request message and a button, shown only when
 * the player has no current clan. initialize must run before the dialog is used, because it stores
 * the clan that refresh and joinClan read, sets the title and the join row, then calls refresh.
 * refresh swaps the loading label for the sorted list once the member call succeeds. close can
 * reopen the clans dialog when the caller asked for it, and then clears that request.
 */
package fabrica.game.hud.clan;

import fabrica.Api;
import fabrica.C;
import fabrica.api.message.ClanChange;
import fabrica.api.message.Notification;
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
import fabrica.game.hud.control.TextField;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.api.response.body.UserInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.AsyncApiCall;
import fabrica.utils.AsyncApiExecutor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClanProfileHud extends DialogHud {

	private ClanInfo clanInfo;
	private boolean reopenClansDialog;

	/**
	 * Orders members by role id descending, then rank descending, then username ascending.
	 * Example: role ids 1 and 3 give 1 for (1,3), so id 3 sorts first; equal roles with ranks 5
	 * and 2 give -1, so rank 5 goes ahead.
	 */
	private final Comparator<ClanMemberInfo> clanMemberComparator = new Comparator<ClanMemberInfo>() {
		@Override
		public int compare(ClanMemberInfo o1, ClanMemberInfo o2) {
			int i = -1;
			if (o1.getClanMemberRole() != o2.getClanMemberRole()) {
				i = o1.getClanMemberRole().getId() <= o2.getClanMemberRole().getId() ? 1 : -1;
			} else if (o1.getRank() != o2.getRank()) {
				i = o1.getRank() <= o2.getRank() ? 1 : -1;
			} else {
				i = o1.getUsername().compareTo(o2.getUsername());
			}
			return i;
		}
	};
	private final ClanDescriptionPanel descriptionPanel;
	private UIImage membersPanel;
	private final UILabel loadingLabel;
	private final UIListView<ClanMemberInfo> listView;
	private UIGroup joinGroup;
	private final TextField joinRequestMessage;
	private final UIButton joinButton;

	public ClanProfileHud() {
		super("");
		header.setIcon(Assets.hud.iconClans);
		setSize(600, 700);

		UIGroup innerGroup = body.add(new UIGroup());
		innerGroup.margin(20);

		descriptionPanel = new ClanDescriptionPanel();
		descriptionPanel.height.set(180);
		descriptionPanel.y.top(0);
		innerGroup.add(descriptionPanel);

		membersPanel = new UIImage(Assets.hud.panelScroll);
		// The offset leaves room for the 180-high description panel plus a 20 gap.
		membersPanel.marginTop = 200;
		innerGroup.add(membersPanel);

		loadingLabel = new UILabel(Translate.translate("Hud.LoadAndWait"), Assets.font.normal, true);
		membersPanel.add(loadingLabel);

		listView = new UIListView<ClanMemberInfo>() {
			@Override
			protected UICollectionViewItem<ClanMemberInfo> createViewItem(ClanMemberInfo item) {
				return new ClanMemberItem();
			}
		};
		listView.width.set(540);
		listView.spacing = 2;
		membersPanel.add(new UIScrollView(listView)).margin(5);

		joinGroup = innerGroup.add(new UIGroup());
		joinGroup.height.set(85);

		joinRequestMessage = joinGroup.add(new TextField());
		// The right margin matches the 120-wide join button pinned at x.right(0), so the field and
		// the button sit side by side.
		joinRequestMessage.marginRight = 120;
		joinRequestMessage.height.set(85);
		joinRequestMessage.setMaxLength(100);
		joinRequestMessage.wrap = true;
		joinRequestMessage.autoSize = false;

		joinButton = joinGroup.add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
		UILabel joinButtonLabel = new UILabel(Translate.translate("Hud.Clan.Profile.Join"), Assets.font.normal,
				true);
		joinButton.add(joinButtonLabel);
		joinButton.width.set(120);
		joinButton.x.right(0);
		joinButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				joinClan();
			}
		};
	}

	protected void joinClan() {
		UserInfo userInfo = C.sessionManager.getUserInfo();
		// Outside debug builds, a player whose account has no linked social network site gets the
		// character panel instead of a join request, and this dialog closes.
		if (!C.debug && userInfo.socialNetworkSite == SocialEnums.SocialNetworkSite.None) {
			C.gameHud.onToggleCharacter();
			close();
		} else {
			// The button is dimmed and disabled while the request is in flight, so repeated taps
			// cannot send duplicates; onComplete restores it after both success and failure.
			joinButton.enabled = false;
			joinButton.opacity = 0.25f;
			AsyncApiExecutor.execute(new AsyncApiCall<ClanWithMemberInfo>() {
				@Override
				public APIResponse<ClanWithMemberInfo> execute() {
					return Api.social.clanAPI().requestJoin(
							clanInfo.getClanKey(),
							joinRequestMessage.getText(),
							C.sessionManager.getCachedSessionKey());
				}

				@Override
				public void onComplete(APIResponse<ClanWithMemberInfo> response) {
					joinButton.enabled = true;
					joinButton.opacity = 1f;
					if (response.getStatus() == APIResponse.Status.OK) {
						// On success, the returned clan becomes the current clan and the dialog
						// closes, which may reopen the clans list. A ClanChange member request
						// carrying the same message text is then sent over the session with
						// message code 33.
						C.clans.setCurrentClan(response.getBody());
						close();
						C.session.send((byte) 33,
								new ClanChange(ClanChange.MemberRequest, clanInfo.getId(),
										C.sessionManager.getCachedSessionKey(),
										joinRequestMessage.getText()));
					} else {
						// Any non-OK status shows the server's message as a notice and leaves the
						// dialog open for another try.
						C.game.hud.onShowAccomplisment(Notification.NotificationCategory.Notice, response.getMessage(), null, false, 0);
					}
				}
			});
		}
	}

	public void initialize(ClanInfo clanInfo, boolean reopenClansDialog) {
		this.clanInfo = clanInfo;
		this.reopenClansDialog = reopenClansDialog;
		loadingLabel.visible = true;
		listView.visible = false;

		setTitle(clanInfo.getTag());
		descriptionPanel.setClanInfo(clanInfo);

		if (C.clans.getCurrentClan() == null) {
			// The members panel stops above the join row: 85 + 10 gives a bottom margin of 95.
			membersPanel.marginBottom = joinGroup.height.value + 10;
			joinGroup.visible = true;
			// Prefills the request with a translated template formatted with the player's
			// username; the field accepts up to 100 characters.
			joinRequestMessage.setText(
					Translate.translateFormat("Hud.Clan.Profile.Request", C.sessionManager.getUsername()));
		} else {
			membersPanel.marginBottom = 0;
			joinGroup.visible = false;
		}

		refresh();
	}

	public void refresh() {
		// The loading label stays shown and the list hidden until the member call returns.
		loadingLabel.visible = true;
		listView.visible = false;
		AsyncApiExecutor.execute(new AsyncApiCall<List<ClanMemberInfo>>() {
			@Override
			public APIResponse<List<ClanMemberInfo>> execute() {
				return Api.social.clanAPI().listMembers(
						clanInfo.getClanKey(),
						C.sessionManager.getCachedSessionKey());
			}

			@Override
			public void onComplete(APIResponse<List<ClanMemberInfo>> response) {
				// On a non-OK response nothing changes, so the loading label stays visible and the
				// list stays hidden.
				if (response.getStatus() == APIResponse.Status.OK) {
					List<ClanMemberInfo> items = response.getBody();
					// Sorts the returned list in place before handing it to the list view.
					Collections.sort(items, clanMemberComparator);
					listView.setItems(items);
					loadingLabel.visible = false;
					listView.visible = true;
				}
			}
		});
	}

	@Override
	public void close() {
		super.close();
		// super.close runs first, and then the clans dialog is toggled back when requested.
		if (reopenClansDialog) {
			C.gameHud.onToggleClans();
		}
		// Cleared on every close, so a later close reopens nothing unless initialize or
		// setReopenClansDialog sets the flag again.
		reopenClansDialog = false;
	}

	/**
	 * @return the reopenClansDialog
	 */
	public boolean isReopenClansDialog() {
		return reopenClansDialog;
	}

	/**
	 * @param reopenClansDialog the reopenClansDialog to set
	 */
	public void setReopenClansDialog(boolean reopenClansDialog) {
		this.reopenClansDialog = reopenClansDialog;
	}
}
