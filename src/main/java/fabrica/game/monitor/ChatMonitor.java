/*
 * Keeps recent chat lines per channel, capped by a configured limit.
 */
package fabrica.game.monitor;

import fabrica.game.S;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatMonitor {
	
	public final HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

	public void add(String channel, String line) {
		ArrayList<String> list;
		synchronized (map) {
			list = map.get(channel);
			if (list == null) {
				list = new ArrayList<String>();
				map.put(channel, list);
			}
		}
		synchronized (list) {
			// The list is trimmed before the append, so it holds up to the limit plus one line.
			while (list.size() > S.config.monitorMaxChatLines)
				list.remove(0);
			list.add(line);
		}
	}
}
