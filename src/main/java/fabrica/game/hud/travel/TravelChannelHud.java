/*
 * Draws a 200 by 200 tile for one ChannelInfo: map picture, translated channel name, game mode and
 * player counts, a level lock notice, a social network icon, and the entry fee taken from the
 * travel entity's DNA price. act watches the player's last-modified stamp and calls refresh when
 * it moves, and refresh decides whether the tile is enabled. A tap on an enabled tile runs
 * travelTo, which sends a travel action, fades the screen out and then sends a TravelRequest from
 * the fade callback.
 */
package fabrica.game.hud.travel;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.session.TravelRequest;
import fabrica.api.type.TravelType;
import fabrica.assets.Assets;
import fabrica.assets.MapAssets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;
import fabrica.game.hud.control.LevelLockedLabel;
import fabrica.game.hud.control.PriceLabel;
import fabrica.game.hud.options.MapImage;
import fabrica.i18n.Translate;
import fabrica.main.TravelingScreen;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.LevelUtils;
import fabrica.video.VideoAdManager;

/**
 * Button showing a single available channel.
 */
public class TravelChannelHud extends UIButton {

	/**
	 * Set only by refresh. Taps are ignored until the first refresh, and whenever the channel is
	 * hidden at the player's level or is already connected.
	 */
	private boolean allowed;
	protected ChannelInfo selectedChannelInfo;

	private final MapImage mapIcon;
	private final UIImage channelNameBg;
	private final UILabel channelNameLabel;

	private UILabel detailsLabel;
	private LevelLockedLabel levelLockedLabel;
	private final UIImage snsIcon;

	private UIImage priceBg;
	private PriceLabel priceLabel;
	/**
	 * Entry fee; it stays 0 when no entity was given, and in that case travelTo returns before
	 * using it.
	 */
	private long price;
	private LocalEntity entity;

	/**
	 * Starts at 0, so the first act refreshes as soon as the context's stamp differs from 0.
	 */
	private long playerLastModified;

	public TravelChannelHud(final ChannelInfo channelInfo, final LocalEntity entity) {
		super(Assets.hud.buttonGlassUp, Assets.hud.buttonGlassUp);

		this.entity = entity;

		setSize(200, 200);

		this.selectedChannelInfo = channelInfo;

		listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				if (allowed) {
					travelTo(selectedChannelInfo, entity);
				}
			}
		};

		// The map picture path is built from the channel's map name, e.g. map "Forest" gives
		// Maps/Forest.jpg.
		MapAssets mapAssets = new MapAssets("Maps/" + channelInfo.getMapName() + ".jpg");

		// Icon
		mapIcon = add(new MapImage(mapAssets.map, 0));
		mapIcon.setSize(190, 190);
		mapIcon.x.center();
		mapIcon.y.top(5);

		// 맵 글씨 뒤 배경
		channelNameBg = add(new UIImage());
		channelNameBg.width.set(200);
		channelNameBg.height.set(45);
		channelNameBg.y.top(0);
		channelNameBg.x.center();
		channelNameBg.opacity = 0.65f;
		channelNameBg.drawable = Assets.hud.panel;

		// 맵 라벨
		channelNameLabel = add(new UILabel("", Assets.font.normal));
		channelNameLabel.vAlignment = UILabel.VAlignment.TOP;
		channelNameLabel.hAlignment = BitmapFont.HAlignment.CENTER;
		channelNameLabel.margin(10);
		channelNameLabel.wrap = true;
		channelNameLabel.y.top(5);

		detailsLabel = add(new UILabel("", Assets.font.light));
		detailsLabel.vAlignment = UILabel.VAlignment.BOTTOM;
		detailsLabel.margin(20);
		detailsLabel.wrap = true;
		detailsLabel.y.bottom(40);

		levelLockedLabel = add(new LevelLockedLabel(false));
		levelLockedLabel.x.center();
		levelLockedLabel.y.bottom(25);

		// Create icon for snsIcon
		snsIcon = add(new UIImage());
		snsIcon.setSize(35, 35);
		snsIcon.x.center();
		snsIcon.y.bottom(55);

		// Create and initialize panel for Entry Fee
        priceBg = add(new UIImage());
        priceBg.width.set(200);
        priceBg.height.set(40);
        priceBg.y.bottom(0);
        priceBg.x.center();
        priceBg.opacity = 0.65f;
        priceBg.drawable = Assets.hud.panel;

		// Create and initialize label for Entry Fee
		priceLabel = add(new PriceLabel());
		priceLabel.y.bottom(10);
		priceLabel.x.center();

		// Without an entity, the price label is never set.
		if (entity != null) {
			price = entity.dna.price;
			priceLabel.setGamePrice(price);
		}
	}

	@Override
	protected void act(float dt) {
		super.act(dt);
		// Polling the stamp keeps labels from being rebuilt each frame; they change only when the
		// player data changes.
		if (C.context.getPlayerLastModified() != playerLastModified) {
			playerLastModified = C.context.getPlayerLastModified();
			refresh();
		}
	}

	/**
	 * Updates labels, icons and availability from the current player state.
	 */
	private void refresh() {

		// Create Top Label
		String channel = Translate.translate("Channel." + selectedChannelInfo.getChannelName());
		String displayedName;

		// Personal channels wrap the translated channel name, friend channels show the friend's
		// user name, and other types show the channel name as is.
		if (selectedChannelInfo.getChannelType() == SocialEnums.ChannelType.Personal) {
			displayedName = Translate.translateFormat("Travel.Item.Personal", channel);

		} else if (selectedChannelInfo.getChannelType() == SocialEnums.ChannelType.Friend) {
			displayedName = Translate.translateFormat("Travel.Item.Friend", selectedChannelInfo.getUsername());
		} else {
			displayedName = channel;
		}

		channelNameLabel.setText(displayedName);

		// Every refresh first restores the enabled look, so a tile disabled earlier becomes usable
		// again once the conditions below no longer hold.
		allowed = true;
		this.opacity = channelNameLabel.opacity = 1f;
		channelNameBg.visible = priceLabel.visible = priceBg.visible = levelLockedLabel.visible = true;

		// Create bottom label
		int playerLevel = LevelUtils.level(C.context.player.state.xp);
		
		// When the channel is hidden at the player's level or equals the connected channel, the
		// tile dims to 0.45 opacity, ignores taps, and hides its name band and price.
		if (!selectedChannelInfo.getIsVisible(playerLevel) || selectedChannelInfo.equals(C.sessionManager.getConnectedChannel())) {
			allowed = false;
			this.opacity = 0.45f;

			channelNameBg.visible = false;
			priceLabel.visible = false;
			priceBg.visible = false;
		}

		// Private channels show no game mode or player count.
		if (selectedChannelInfo.getGameMode() == SocialEnums.GameMode.Private) {
			detailsLabel.visible = false;
		} else {
			detailsLabel.setText(Translate.translateFormat("Travel.Detail.GameMode",
					Translate.translate("GameMode." + selectedChannelInfo.getGameMode()))
					+ "\n" + Translate.translateFormat("Travel.Detail.Players",
							selectedChannelInfo.getOnlinePlayerCount(), selectedChannelInfo.getMaxPlayerCount()));
		}

		// Example: a level 3 player on a channel with min rank 5 sees a lock showing 5. A friend
		// channel hidden at the player's level shows the locked-friend text instead, and any other
		// case hides the label.
		if (playerLevel < selectedChannelInfo.getMinRank()) {
			levelLockedLabel.setValue((byte) selectedChannelInfo.getMinRank());
			levelLockedLabel.setToTextWidth();

		} else if (selectedChannelInfo.getChannelType() == SocialEnums.ChannelType.Friend && !selectedChannelInfo.getIsVisible(playerLevel)) {
			levelLockedLabel.setValue(Translate.translate("Travel.Item.Friend.Locked"));
			levelLockedLabel.setToTextWidth();
		} else {
			levelLockedLabel.visible = false;
		}

		SocialEnums.SocialNetworkSite snsSite = selectedChannelInfo.getSnsSite();

		// The icon is hidden unless the channel names a social network site.
		snsIcon.visible = false;
		if (snsSite != null) {
			snsIcon.visible = true;
			snsIcon.drawable = Assets.hud.socialNetworkIcons.get(snsSite);

			// Google+ icon gets a tint.
			if (snsSite == SocialEnums.SocialNetworkSite.GooglePlus) {
				snsIcon.color(211, 72, 54);
			}
		}

		// Poll Quest //
		C.quests.onTravelChannelRefresh(this);
	}

	/**
	 * Traveling to the selected channel
	 * 
	 * @param channelDestination
	 */
	private void travelTo(final ChannelInfo channelDestination, final LocalEntity vehicle) {

		// A missing session is started first, even when the tap then returns because there is no
		// entity.
		if (C.session == null) {
			C.sessionManager.startNewSession();
		}

		if (null == entity) {
			return;
		}

		// Travel.
		if (C.getGameCredits() >= price) {
			// Message tag 15 carries a Travel Act for the entity, with 0 as the first argument.
			C.session.send((byte) 15, new Act(0L, entity.id.longValue(), Act.Travel));

			// The fade caption follows the channel type: personal gets the channel name, friend
			// gets the user name and channel, and public gets the channel, the translated game
			// mode and the game server name.
			final String channel = Translate.translate("Channel." + channelDestination.getChannelName());
			String channelTranslated;

			if (channelDestination.getChannelType() == SocialEnums.ChannelType.Personal) {
				channelTranslated = Translate.translateFormat("Travel.To.Personal", channel);
			} else if (channelDestination.getChannelType() == SocialEnums.ChannelType.Friend) {
				channelTranslated = Translate.translateFormat("Travel.To.Friend", channelDestination.getUsername(), channel);
			} else {
				String gameMode = Translate.translate("GameMode." + channelDestination.getGameMode());
				channelTranslated = Translate.translateFormat("Travel.To.Public", channel, gameMode,
						channelDestination.getGameServerName());
			}

			// Caption and destination are kept in shared globals before the fade starts.
			C.traveling = channelTranslated;
			C.travelingToChannel = channelDestination;

			final String travelTitle = channelTranslated;

			// The request is built and sent in the Runnable handed to fadeOut, not now.
			C.game.fadeOut(0, 0, 0, channelTranslated, new Runnable() {

				@Override
				public void run() {
					// Start playing the loading video ad
					VideoAdManager.play();

					// A destination on the same server picks the Channel travel type; otherwise
					// Server is used.
					boolean sameServer = C.session.isInSameServer(channelDestination);

					final TravelRequest travelRequest = new TravelRequest();
					travelRequest.channelKey = channelDestination.getChannelKey();
					travelRequest.channel = channelDestination.getChannelName();
					// Public channels travel to the location in the vehicle's DNA, and personal
					// and friend channels travel to the owner's public user key; the vehicle is
					// the entity given to the constructor.
					if (channelDestination.getChannelType() == SocialEnums.ChannelType.Public) {
						travelRequest.location = vehicle.dna.travel;
					}
					// Personal, Friend
					else {
						travelRequest.location = channelDestination.getPublicUserKey();
					}
					travelRequest.travelType = (sameServer) ? TravelType.Channel : TravelType.Server;

					// Navigation to the traveling screen comes before tag 25 sends the request.
					C.navigate(new TravelingScreen(travelTitle));
					C.session.send((byte) 25, travelRequest);
				}
			});
		} else {
			// Need credit to travel, redirect to store
			C.gameHud.onShowStore(CreditEnums.CurrencyType.GameCurrency);
		}
	}
}
