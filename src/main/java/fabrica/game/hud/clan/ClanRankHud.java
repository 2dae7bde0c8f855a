/*
 * Lists the clans delivered by C.clans.getRank, fetching them at construction, on every
 * invalidate, and about every ten seconds from act. Each callback passes the list to
 * refreshDisplay, which replaces the items and hides the loading label. Tapping a row toggles the
 * clans dialog and opens that clan's profile with the reopen flag true, so closing the profile
 * brings the clans dialog back.
 */
package fabrica.game.hud.clan;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.game.clan.ClientClanManager;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanInfo;

import java.util.List;

public class ClanRankHud extends UIGroup {

	/**
	 * Seconds accumulated from act's dt since the last timed fetch.
	 */
	private float updateInterval;
	private final UILabel loadingLabel;
	UIListView<ClanInfo> clanListView;

	public ClanRankHud() {
		loadingLabel = new UILabel(Translate.translate("Hud.LoadAndWait"), Assets.font.normal);
		loadingLabel.height.set(40);
		loadingLabel.hAlignment = BitmapFont.HAlignment.CENTER;
		loadingLabel.y.top(100);
		add(loadingLabel);

		clanListView = new UIListView<ClanInfo>() {
			@Override
			protected UICollectionViewItem<ClanInfo> createViewItem(final ClanInfo item) {
				final ClanInfoItem clanInfoItem = new ClanInfoItem();
				clanInfoItem.listener = new UIListener() {
					@Override
					public void onTap(UIControl sender, float x, float y, int pointer) {
						C.gameHud.onToggleClans();
						// Uses clanInfoItem.item, the item the row holds at tap time, rather than
						// the createViewItem argument.
						C.gameHud.onShowClanProfile(clanInfoItem.item, true);
					}
				};

				return clanInfoItem;
			}
		};
		// The list width comes from this group's width at construction time, minus 40.
		clanListView.width.set(width.value - 40);
		clanListView.spacing = 1;

		UIGroup clanScrollList = new UIGroup();
		UIScrollView scrollView = new UIScrollView(clanListView);
		scrollView.margin(10, 1, 12, 2);
		scrollView.height.set(480);
		scrollView.scrollToVertically(0);
		scrollView.y.top(10);
		clanScrollList.add(scrollView);
		add(clanScrollList);

		C.clans.getRank(new ClientClanManager.ClansCallback() {
			@Override
			public void onClanListReceived(List<ClanInfo> clans) {
				refreshDisplay(clans);
			}
		});
	}

	@Override
	public void invalidate() {
		super.invalidate();
		C.clans.getRank(new ClientClanManager.ClansCallback() {
			@Override
			public void onClanListReceived(List<ClanInfo> clans) {
				refreshDisplay(clans);
			}
		});
	}

	@Override
	protected void act(float dt) {
		super.act(dt);
		updateInterval += dt;
		if (updateInterval > 10) {
			// Reset to 0 rather than reduced by 10, so any time past the threshold is dropped and
			// the next fetch is counted from zero.
			updateInterval = 0;

			C.clans.getRank(new ClientClanManager.ClansCallback() {
				@Override
				public void onClanListReceived(List<ClanInfo> clans) {
					refreshDisplay(clans);
				}
			});
		}
	}

	public void refreshDisplay(List<ClanInfo> clans) {
		clanListView.setItems(clans);
		loadingLabel.visible = false;
	}
}
