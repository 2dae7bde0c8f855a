/*
 * Holds the known channels keyed by channel name and refreshes them from the social channel API on
 * a background thread. Readers take the map lock and get copies. refresh merges the fetched
 * channels into the map under the same lock and records when that happened, while a flag keeps a
 * second refresh from starting while one is running.
 */
package fabrica.game.channelinfo;

import fabrica.Api;
import fabrica.C;
import fabrica.api.response.APIResponse;
import fabrica.social.api.ChannelAPI;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.ListChannelResponseBody;
import fabrica.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChannelInfoListCache {
	private final Object lock = new Object();
	/**
	 * A LinkedHashMap, so listings come back in the order names were first added; putting an
	 * existing name again keeps its place.
	 */
	private Map<String, ChannelInfo> channelMap;

	private long lastModifiedTimestamp = 0;
	private boolean isRefreshing = false;

	public ChannelInfoListCache(){
		channelMap = new LinkedHashMap<String, ChannelInfo>();
	}

	public ArrayList<ChannelInfo> getChannelList() {
		ArrayList<ChannelInfo> result = null;
		synchronized (lock) {
			Collection<ChannelInfo> values = channelMap.values();
			// Copied while locked, so callers can iterate without holding the lock.
			result = new ArrayList<ChannelInfo>(values);
		}
		return result;
	}

	public void reset() {
		channelMap = new LinkedHashMap<String, ChannelInfo>();
		lastModifiedTimestamp = 0;
	}

	public ChannelInfo getChannel(String channelName) {
		synchronized (lock) {
			if(!channelMap.containsKey(channelName)) {
				return null;
			}
			return channelMap.get(channelName);
		}
	}

	public void refresh() {
		if(!isRefreshing) {
			if(Log.verbose) {
				Log.v("Refreshing ChannelInfoCache...");
			}

			isRefreshing = true;

			new Thread() {
                @Override
				public void run() {
					try {
					ChannelAPI clientChannelAPI = Api.social.channelAPI();

					// Without a session manager or a cached session key the thread ends without
					// fetching, leaving the map and the timestamp unchanged.
					String sessionKey = (C.sessionManager == null) ? null : C.sessionManager.getCachedSessionKey();
					if (sessionKey != null) {
						APIResponse<ListChannelResponseBody> response = clientChannelAPI.listChannels(sessionKey);
						if (response.getStatus() == APIResponse.Status.OK) {

							ListChannelResponseBody responseBody = response.getBody();
							List<ChannelInfo> updatedChannelList = responseBody.getChannelInfoList();

							synchronized (lock) {
								// Merges only: names missing from the response stay in the map.
								for (ChannelInfo channelInfo : updatedChannelList) {
									channelMap.put(channelInfo.getChannelName(), channelInfo);
								}
								lastModifiedTimestamp = System.currentTimeMillis();
							}
						}
					}
					} finally {
					// Cleared after OK and non-OK responses and on errors, so a later refresh can start.
					isRefreshing = false;
					}
				}
			}.start();
		}
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}
}
