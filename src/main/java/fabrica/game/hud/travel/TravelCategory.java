/*
 * Groups the channels of one category into TravelChannel entries, kept in first-insertion order,
 * and tracks a required level for the category.
 */
package fabrica.game.hud.travel;

import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a category of available channels.
 *
 */
public class TravelCategory {

	/**
	 * Private-mode channels are keyed by the owner's public user key and all others by channel
	 * name, so several ChannelInfo objects with the same key share one TravelChannel.
	 */
	private Map<String, TravelChannel> travelChannels;
	
	private byte requiredLevel;
	private final SocialEnums.ChannelCategory category;
	
	public TravelCategory(final SocialEnums.ChannelCategory channelCategory) {
		
		travelChannels = new LinkedHashMap<String, TravelChannel>();
		requiredLevel = 0;
		category = channelCategory;
	}
	
	public SocialEnums.ChannelCategory getCategory() {
		return category;
	}
	
	public byte getRequiredLevel() {
		return requiredLevel;
	}
	
	public Collection<TravelChannel> getTravelChannels() {
		return travelChannels.values();
	}
	
	public void addChannel(ChannelInfo channelInfo) {
		
		TravelChannel travelChannel = travelChannels.get(channelInfo.getGameMode() == SocialEnums.GameMode.Private ? channelInfo.getPublicUserKey() : channelInfo.getChannelName());
		if(travelChannel == null) {
			travelChannel = new TravelChannel();
			
			// Private channels are keyed by the owner's public user key
			if (channelInfo.getGameMode() == SocialEnums.GameMode.Private) {
				travelChannels.put(channelInfo.getPublicUserKey(), travelChannel);
			} else {
				travelChannels.put(channelInfo.getChannelName(), travelChannel);
			}
		}
		
		travelChannel.addChannel(channelInfo);
		
		// The required level starts at 0 and only drops to a channel's min rank when that rank is
		// below the current value.
		if(channelInfo.getMinRank() < requiredLevel) {
			requiredLevel = (byte)channelInfo.getMinRank();
		}
	}
}
