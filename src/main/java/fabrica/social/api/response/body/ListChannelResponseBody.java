/*
 * Collects ChannelInfo entries, in insertion order, for a channel list response.
 */
package fabrica.social.api.response.body;

import java.util.ArrayList;
import java.util.List;

public class ListChannelResponseBody {
	private List<ChannelInfo> channelInfoList;

	public ListChannelResponseBody() {
		channelInfoList = new ArrayList<ChannelInfo>();
	}

	/**
	 * Duplicates and nulls are stored as given.
	 */
	public void addChannelInfo(ChannelInfo channelInfo) {
		channelInfoList.add(channelInfo);
	}

	/**
	 * Returns the live list, so changes made by the caller affect this body.
	 */
	public List<ChannelInfo> getChannelInfoList() {
		return channelInfoList;
	}
}
