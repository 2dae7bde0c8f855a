/*
 * Shows a travel dialog that lays out a 3x3 grid of channel tiles centred on the channel the
 * session is connected to. Each act call asks the channel info manager to refresh once its data is
 * older than five minutes. When the manager's timestamp differs from the last one seen, it
 * rebuilds the TravelList and sets a flag, so the same act call rebuilds the tiles. Tiles appear
 * only after setTravelEntity has been called, and close clears that entity. Until the first list
 * arrives, the title shows a loading text.
 */
package fabrica.game.hud.travel;

import fabrica.C;
import fabrica.g2d.UIButton;
import fabrica.game.LocalEntity;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelHud extends DialogHud {

	/**
	 * Coordinates run from MIN_COORDINATE to MIN_COORDINATE + GRID_WIDTH - 1, so from 1 to 5, and
	 * they wrap at the edges.
	 */
	private static int MIN_COORDINATE = 1;
	private static int GRID_WIDTH = 5;

	/**
	 * Pixel position of the top-left tile; the three columns start at 25, 225 and 425.
	 */
	private static int X_OFFSET = 25;
	private static int Y_OFFSET = 70;
	private static int TILE_WIDTH = 200;
	private static int TILE_HEIGHT = 200;

	/**
	 * Starts at 0, so the first act call after any list has loaded sees a difference and builds
	 * the view.
	 */
	private long lastChannelListUpdatedTimestamp;
	private boolean requestRefreshView; // the flag for indicating if we should refresh the UI upon next act.

	private SocialEnums.ChannelCategory autoSelectCategory = SocialEnums.ChannelCategory.Private;

	private Map<SocialEnums.ChannelCategory, UIButton> travelCategoryButtons = new HashMap<SocialEnums.ChannelCategory, UIButton>();
	protected TravelCategory selectedCategory;

	private TravelList travelList;

	// The entity we are traveling from.
	private LocalEntity entity = null;

	public TravelHud() {
		super(Translate.translate("Hud.LoadAndWait"));

		width.set(650);
		height.set(690);
	}

	public void setTravelEntity(LocalEntity entity) {
		this.entity = entity;
	}

	@Override
	public void open() {
		super.open();
	}

	@Override
	public void close() {
		super.close();

		entity = null;
	}

	@Override
	protected void act(float dt) {
		super.act(dt);

		long channelInfoManagerLastModifiedTimestamp = C.channelInfoManager.getLastModifiedTimestamp();

		// 5 * 60 * 1000 = 300000 ms; this check runs on every act call.
		if (System.currentTimeMillis() - channelInfoManagerLastModifiedTimestamp >  5 * 60 * 1000) {
			C.channelInfoManager.refresh();
		}

		// Any change of the manager's timestamp, including one caused by the refresh above,
		// triggers a rebuild.
		if (lastChannelListUpdatedTimestamp != channelInfoManagerLastModifiedTimestamp) {
			onChannelListUpdated();
		}

		if(requestRefreshView) {
			refreshView();
		}
	}

	private void refreshView() {
		C.quests.onBeforeTravelChanged();
		// The flag is cleared first, so one request causes one rebuild.
		requestRefreshView = false;
		// travelList is null until onChannelListUpdated runs, and here it only marks that data has
		// loaded.
		if(travelList == null) {
			setTitle(Translate.translate("Hud.LoadAndWait"));
		} else {
			setTitle(Translate.translate("Hud.Travel"));
			// Draw grid.
			List<ChannelInfo> channels = C.channelInfoManager.getAvailableChannelList();
			
			HashMap<String, ChannelInfo> channelHashMap = new HashMap<String, ChannelInfo>();
			
			for (ChannelInfo channel : channels) {
				String coordinateKey = getCoordinateKey(channel.getCoordinateX(), channel.getCoordinateY());
				// If two channels share coordinates, the later one overwrites the earlier.
				channelHashMap.put(coordinateKey, channel);
			}
			
			ChannelInfo connectedChannel = C.sessionManager.getConnectedChannel();
			
			int centerX = connectedChannel.getCoordinateX();
			int centerY = connectedChannel.getCoordinateY();

			// The tiles of the previous rebuild are removed before the new ones are added.
			for (int i = children.size - 1; i >= 0; i--) {
				// The loop walks backwards so that removing a child does not shift the indices
				// still to be visited.
				if (children.get(i) instanceof TravelChannelHud) remove(children.get(i));
			}
			
			for (int deltaX = -1; deltaX <= 1; deltaX++) {
				for (int deltaY = -1; deltaY <= 1; deltaY++) {
					int left = X_OFFSET + (deltaX + 1) * TILE_WIDTH;
					int top = Y_OFFSET + (deltaY + 1) * TILE_HEIGHT;
					// Adding GRID_WIDTH keeps the operand of % non-negative; for example, centerX
					// 1 and deltaX -1 gives (1-1-1+5)%5+1 = 5, and centerX 5 and deltaX 1 gives
					// 10%5+1 = 1.
					int neighborChannelX = ((centerX - MIN_COORDINATE + deltaX + GRID_WIDTH) % GRID_WIDTH) + MIN_COORDINATE;
					int neighborChannelY = ((centerY - MIN_COORDINATE + deltaY + GRID_WIDTH) % GRID_WIDTH) + MIN_COORDINATE;
					String coordinateKey = getCoordinateKey(neighborChannelX, neighborChannelY);

					// A slot stays empty when no entity is set or no channel sits at that
					// coordinate.
					if (entity != null && channelHashMap.containsKey(coordinateKey)) {
						ChannelInfo neighborChannel = channelHashMap.get(coordinateKey);

						TravelChannelHud channelButton = new TravelChannelHud(neighborChannel, entity);
						channelButton.x.left(left);
						channelButton.y.top(top);
						add(channelButton);
					}
				}
			}
		}
	}

	public void onChannelListUpdated() {
		// Recording the timestamp stops act from calling this again until the manager changes.
		lastChannelListUpdatedTimestamp = C.channelInfoManager.getLastModifiedTimestamp();
		travelList = new TravelList(C.channelInfoManager.getAvailableChannelList());

		requestRefreshView = true;
	}

	public Map<SocialEnums.ChannelCategory, UIButton> getTravelCategoryButtons() {
		return travelCategoryButtons;
	}

	public TravelCategory getSelectedCategory() {
		return selectedCategory;
	}
	
	public SocialEnums.ChannelCategory getSelectedChannelCategory() {
		return selectedCategory == null ? null : selectedCategory.getCategory();
	}

	private String getCoordinateKey(int coordinateX, int coordinateY) {
		// Builds a key such as 3,4 -> "3.4"; the dot keeps pairs like 1,23 and 12,3 apart.
		return coordinateX + "." + coordinateY;
	}
}
