/*
 * Collection-view button tile that invites social network friends. Tapping it opens the friend
 * invite when a social network is connected, otherwise toggles the character screen, and logs an
 * analytics event in either case. The constructor builds a title label, a details label and an
 * icon. refresh fills them with fixed translated texts and a fixed icon, without reading any item.
 */
package fabrica.game.hud.travel;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.i18n.Translate;
import fabrica.social.constants.SocialEnums;

class TravelInviteFriendHud extends UICollectionViewItemButton<TravelInviteFriend> {

	private final UILabel channelNameLabel;
	private UILabel detailsLabel;
	private final UIImage gameModeIcon;

	public TravelInviteFriendHud() {
		super(Assets.hud.buttonPlayerShortcutUp, Assets.hud.buttonPlayerShortcutDown);

		setSize(200,300);

		listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				SocialEnums.SocialNetworkSite snsSite = C.getConnectedSocialNetwork();
				// A null site counts as not logged in, the same as None.
				boolean loggedIntoSnsAccount = (snsSite != null && snsSite != SocialEnums.SocialNetworkSite.None);
				

				if(loggedIntoSnsAccount) {
					C.appEvents.inviteSocialNetworkFriends();
				} else {
					C.gameHud.onToggleCharacter();
				}

				// The flag is sent as the string "true" or "false".
				AnalyticsManager.event("UIC.TravelHud.InviteButton", 300,
						"loggedIntoSnsAccount", Boolean.toString(loggedIntoSnsAccount));
			}
		};


		channelNameLabel =  add(new UILabel("", Assets.font.normal));
		channelNameLabel.vAlignment = UILabel.VAlignment.TOP;
		channelNameLabel.hAlignment = BitmapFont.HAlignment.CENTER;
		channelNameLabel.margin(20);
		channelNameLabel.wrap = true;
		channelNameLabel.y.top(10);

		detailsLabel = add(new UILabel("", Assets.font.light));
		detailsLabel.vAlignment = UILabel.VAlignment.BOTTOM;
		detailsLabel.margin(20);
		detailsLabel.wrap = true;
		detailsLabel.y.bottom(40);

		gameModeIcon = add(new UIImage());
		gameModeIcon.setSize(50, 50);
		gameModeIcon.x.center();
		// The icon is placed relative to the name label with an offset of 45, not relative to the
		// tile.
		gameModeIcon.y.top(channelNameLabel, 45);
		gameModeIcon.color(211, 72, 54);
	}

	@Override
	public void refresh() {

		channelNameLabel.setText(Translate.translate("Hud.InviteSnsFriends"));
		// Every refresh re-enables the tile and restores full opacity, so it always shows as
		// active.
		this.enabled = true;
		channelNameLabel.opacity = opacity = 1f;
		detailsLabel.setText(Translate.translate("Hud.InviteSnsFriends.Details"));
		// Always uses the same social network icon, whichever site is connected.
		gameModeIcon.drawable = Assets.hud.socialNetworkIcons.get(SocialEnums.SocialNetworkSite.GooglePlus);
	}
}
