/*
 * Travels to the neighbouring channel that an edge entity points at. execute turns the target's
 * dna name into a direction and looks up the neighbouring channel name. It then resolves that name
 * to channel info and hands off to travelTo. travelTo stores the destination globally, fades out,
 * and inside the fade callback switches to the traveling screen and sends a TravelRequest.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.session.TravelRequest;
import fabrica.api.type.ActionType;
import fabrica.api.type.DirectionType;
import fabrica.api.type.TravelType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;
import fabrica.main.TravelingScreen;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;

public class EdgeTravelAction extends GroundAction {

	public EdgeTravelAction() {
		button.add(new UIImage(Assets.hud.iconActionTravel));
	}

	@Override
	protected boolean execute(LocalEntity player, LocalEntity target) {
		boolean ok = false;
				
		// Targets without a travel destination return false and do nothing.
		if (target.dna.travel != null) {
			int direction = DirectionType.convertFromDnaName(target.dna.name);
			String neighboringChannelName = C.sessionManager.getConnectedChannel().getNeighboringChannel(direction);
			
			// No neighbour in that direction means the action silently returns false.
			if (neighboringChannelName != null) {						
				ChannelInfo neighboringChannel = C.channelInfoManager.findByChannelName(neighboringChannelName);
				if (neighboringChannel == null) {
					// If null, refresh the channel information and let the player try again later
					C.channelInfoManager.refresh();
				} else {
					String targetLocationDnaName = target.dna.travel;
					travelTo(neighboringChannel, targetLocationDnaName);
					ok = true;
				}
			}			
		}
		return ok;
	}

	@Override
	protected void track(LocalEntity player, LocalEntity target) {
		// Do NOT track
	}

	/**
	 * Returns false so this action does not use the selected-state icon.
	 */
	@Override
	public boolean useSelectedIcon() {
		return false;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		// Needs the EdgeTravel action flag and a player who is not a zombie.
		return (!player.isPlayerZombie() && ActionType.match(target.dna.actions, ActionType.EdgeTravel));
	}
	
	private void travelTo(final ChannelInfo channelDestination, final String targetLocationDnaName) {
		String channel = Translate.translate("Channel." + channelDestination.getChannelName());
		final String travelingTitle;
		// The title has three forms: personal channels name only the channel, friend channels add
		// the owner's username, and every other type adds the game mode and server name.
		if (channelDestination.getChannelType() == SocialEnums.ChannelType.Personal) {
			travelingTitle = Translate.translateFormat("Travel.To.Personal", channel);
		} else if(channelDestination.getChannelType() == SocialEnums.ChannelType.Friend) {
			travelingTitle = Translate.translateFormat("Travel.To.Friend", channelDestination.getUsername(), channel);
		} else {
			String gameMode = Translate.translate("GameMode." + channelDestination.getGameMode());
			travelingTitle = Translate.translateFormat("Travel.To.Public", channel, gameMode, channelDestination.getGameServerName());
		}
		// These globals are set before the fade starts.
		C.traveling = travelingTitle;
		C.travelingToChannel = channelDestination;
		
		C.game.fadeOut(0, 0, 0, travelingTitle, new Runnable() {
			@Override
			public void run() {
				boolean sameServer = C.session.isInSameServer(channelDestination);

				TravelRequest travelRequest = new TravelRequest();
				travelRequest.channelKey = channelDestination.getChannelKey();
				travelRequest.channel = channelDestination.getChannelName();
				// Only public channels travel to the target's named location; personal and friend
				// channels use the destination's public user key.
				if(channelDestination.getChannelType() == SocialEnums.ChannelType.Public) {
					travelRequest.location = targetLocationDnaName;	
				} else {
					travelRequest.location = channelDestination.getPublicUserKey();
				}
				// Travel type is Channel when the destination is on this server, Server otherwise.
				travelRequest.travelType = sameServer ? TravelType.Channel : TravelType.Server;

				// The traveling screen is shown before the request is sent.
				C.navigate(new TravelingScreen(travelingTitle));
				C.session.send((byte) 25, travelRequest);
			}
		});
	}

}
