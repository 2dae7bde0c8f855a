/*
 * Thin front for the channel cache: listing, refresh and reset pass straight through, and lookups
 * go by name through the cache's map or by key through a scan.
 */
package fabrica.game.channelinfo;

import fabrica.social.api.response.body.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelInfoManager {
	private ChannelInfoListCache channelInfoListCache;

	public ChannelInfoManager() {
		channelInfoListCache = new ChannelInfoListCache();
	}

	public List<ChannelInfo> getAvailableChannelList() {
		return channelInfoListCache.getChannelList();
	}

	public void reset() {
		channelInfoListCache.reset();
	}

	public void refresh() {
		channelInfoListCache.refresh();
	}

	public long getLastModifiedTimestamp() {
		return channelInfoListCache.getLastModifiedTimestamp();
	}

	public ChannelInfo findByChannelKey(String channelKey) {
		ChannelInfo channelInfo = null;
		// Scans a copy of the cached list and returns the first channel whose key equals
		// channelKey, or null when none does.
		ArrayList<ChannelInfo> availableChannelList = channelInfoListCache.getChannelList();
		for (ChannelInfo information : availableChannelList) {
			if (information.getChannelKey().equals(channelKey)) {
				channelInfo = information;
				break;
			}
		}
		return channelInfo;
	}

	public ChannelInfo findByChannelName(String channelName) {
		return channelInfoListCache.getChannel(channelName);
	}

}
