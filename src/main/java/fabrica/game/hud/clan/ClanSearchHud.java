/*
 * Lets the player search clans by the text typed into a field. Pressing enter shows the loading
 * label, empties the list and calls C.clans.search, whose callback hands the results to
 * searchClans. invalidate repeats the search with the current text, but without showing the
 * loading label or clearing the list. Tapping a result toggles the clans dialog and opens that
 * clan's profile with the reopen flag set.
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
import fabrica.g2d.UITextField;
import fabrica.game.clan.ClientClanManager;
import fabrica.game.hud.control.TextField;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanInfo;

import java.util.List;

public class ClanSearchHud extends UIGroup {

	private final UILabel loadingLabel;

	UITextField searchField;

	UIListView<ClanInfo> clanListView;

	public ClanSearchHud() {
		loadingLabel = new UILabel(Translate.translate("Hud.LoadAndWait"), Assets.font.normal);
		loadingLabel.height.set(40);
		loadingLabel.hAlignment = BitmapFont.HAlignment.CENTER;
		loadingLabel.y.top(100);
		// Hidden at start, since no search runs until the player presses enter.
		loadingLabel.visible = false;
		add(loadingLabel);

		searchField = new TextField();
		searchField.setPlaceholder(Translate.translate("Hud.Clan.Search"));
		searchField.setSize(560, 70);
		searchField.y.top(10);
		searchField.x.center();
		searchField.margin(5);
		searchField.listener = new UIListener() {
			@Override
			public boolean onKeyEnter(UIControl sender) {
				loadingLabel.visible = true;
				// Cleared first, so the previous results are not shown while the new search loads.
				clanListView.clear();
				C.clans.search(searchField.getText(), new ClientClanManager.ClansCallback() {
					@Override
					public void onClanListReceived(List<ClanInfo> clans) {
						searchClans(clans);
					}
				});
				return true;
			}
		};
		add(searchField);

		clanListView = new UIListView<ClanInfo>() {
			@Override
			protected UICollectionViewItem<ClanInfo> createViewItem(final ClanInfo item) {
				final ClanInfoItem clanInfoItem = new ClanInfoItem();
				clanInfoItem.listener = new UIListener() {
					@Override
					public void onTap(UIControl sender, float x, float y, int pointer) {
						C.gameHud.onToggleClans();
						C.gameHud.onShowClanProfile(clanInfoItem.item, true);
					}
				};

				return clanInfoItem;
			}
		};
		clanListView.width.set(width.value - 40);
		clanListView.spacing = 1;

		UIGroup clanScrollList = new UIGroup();
		UIScrollView scrollView = new UIScrollView(clanListView);
		scrollView.margin(10, 1, 12, 20);
		scrollView.scrollToVertically(0);
		scrollView.height.set(400);
		// The scroll view sits 10 below the 70-high search field.
		scrollView.y.top(searchField, 10);

		clanScrollList.add(scrollView);
		add(clanScrollList);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Passes whatever text the field holds, including an empty one.
		C.clans.search(searchField.getText(), new ClientClanManager.ClansCallback() {
			@Override
			public void onClanListReceived(List<ClanInfo> clans) {
				searchClans(clans);
			}
		});
	}

	@Override
	protected void act(float dt) {
		super.act(dt);
	}

	public void searchClans(List<ClanInfo> clans) {
		// A null result is ignored, which leaves the loading label shown and the list as it was,
		// empty after an enter-key search.
		if (clans != null) {
			clanListView.setItems(clans);
			loadingLabel.visible = false;
		}
	}
}
