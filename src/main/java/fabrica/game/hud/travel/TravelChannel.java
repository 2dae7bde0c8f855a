package fabrica.game.hud.travel;

import fabrica.social.api.response.body.ChannelInfo;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Represents a channel.
 *
 */
public class TravelChannel {
	/**
	 * Sorted by availability, highest first. Channels of equal availability are ordered by their
	 * key, so the TreeSet keeps each of them.
	 */
	private SortedSet<ChannelInfo> channels;
	private SortedSet<TravelChannelServer> servers;
	
	public TravelChannel() {
		
		channels = new TreeSet<ChannelInfo>(new Comparator<ChannelInfo>() {

			@Override
			public int compare(ChannelInfo first, ChannelInfo second) {
				
				if (first.getAvailability() > second.getAvailability()) {
					return -1; // 오른쪽 채널이 사람수가 더 적다.
				} else if (first.getAvailability() < second.getAvailability()) {
					return 1; // 왼쪽이 사람수가 적다.
				} else {
					// 이제 서버별 구분을 하지 않는다. 서버 구분 나오면 같은서버 아닌 것을 나중에 선택되게 해야 한다.
					return first.getChannelKey().compareTo(second.getChannelKey());
				}
			}
			
		});

		// Ordered by server name; two servers with the same name count as one.
		servers = new TreeSet<TravelChannelServer>(new Comparator<TravelChannelServer>() {

			@Override
			public int compare(TravelChannelServer first, TravelChannelServer second) {
				return first.getServerName().compareTo(second.getServerName());
			}
		});
	}
	
	public void addChannel(ChannelInfo channelInfo) {
		channels.add(channelInfo);
	}
	
	// 사람 수가 제일 적은걸 가져온다
	public ChannelInfo getByAvailability() {
		// Throws NoSuchElementException when no channel has been added.
		return channels.first();
	}
	
	/**
	 * Returns the first match in availability order, or null if no channel is on that server.
	 */
	public ChannelInfo getByServer(TravelChannelServer server) {
		
		Iterator<ChannelInfo> iterator = channels.iterator();
		while (iterator.hasNext()) {
			ChannelInfo info = iterator.next();
			if(info.getGameServerId() == server.getServerId()) {
				return info;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the set itself, not a copy.
	 */
	public Collection<ChannelInfo> getChannels() {
		return channels;
	}

	public Collection<TravelChannelServer> getServers() {
		return servers;
	}
	
}
