package fabrica.game.hud.travel;

import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sorts channels into a fixed set of categories, kept in display order.
 */
public class TravelList {

	// All available categories.
	// We use a linked hash map to force the order of enumeration.
	private Map<SocialEnums.ChannelCategory, TravelCategory> categories = new LinkedHashMap<SocialEnums.ChannelCategory, TravelCategory>();
	
	public TravelList(Collection<ChannelInfo> allAvailableChannels) {
		 // Add our categories in the exact order we want them displayed.
		categories.put(SocialEnums.ChannelCategory.Private, new TravelCategory(SocialEnums.ChannelCategory.Private));
		categories.put(SocialEnums.ChannelCategory.Campaign, new TravelCategory(SocialEnums.ChannelCategory.Campaign));
		categories.put(SocialEnums.ChannelCategory.Public, new TravelCategory(SocialEnums.ChannelCategory.Public));

		// Assign all available channels to their category buckets.
		for (ChannelInfo channelInfo : allAvailableChannels) {
			// A category outside the three registered here, null included, gives no bucket.
			TravelCategory travelCategory = categories.get(channelInfo.getChannelCategory());

			if (travelCategory == null) {
				// Such channels are logged and left out of every category.
				Log.e("Warning! Unmapped channel category: " + channelInfo.getChannelCategory());
			} else {
				travelCategory.addChannel(channelInfo);
			}
		}
	}
	
	public Map<SocialEnums.ChannelCategory, TravelCategory> getCategories() {
		// Returns the live map, so callers' changes alter this list.
		return this.categories;
	}
}
