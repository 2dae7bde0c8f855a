/*
 * Keeps one map marker per entity id, for the world map. Each marker records the entity's Dna id,
 * its position and a clan tag. The methods share the marks map under the instance lock.
 * lastModified records the time of the last change, so readers can tell when the marks have moved
 * on.
 */
package fabrica.game.world;

import fabrica.api.message.MapMark;
import fabrica.game.S;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapMarkManager {
	public long lastModified;
	public final Map<Long, MapMark> marks = new HashMap<Long, MapMark>();
	
	public synchronized void register(Entity entity) {
		// A marker that already exists is reused and updated, so registering the same entity twice
		// keeps one entry.
		MapMark mark = marks.get(entity.id);
		if (mark == null) {
			mark = new MapMark();
			marks.put(entity.id, mark);
		}
		// The position is cast to short, which drops the fractional part.
		mark.set(MapMark.StaticMarker, entity.dna.id, (short) entity.pos.x, (short) entity.pos.y);
		if (entity.state.clanId > 0) {
			ClanInfo clan = S.clanManager.findById(entity.state.clanId, false);
			if (clan == null) {
				Log.e("WorldMarks unabled to find clan with id " + entity.state.clanId);
				// If the clan cannot be found, the raw clan id in brackets is used as the tag. An
				// entity with no clan gets an empty tag.
				mark.tag = "[" + entity.state.clanId + "]";
			}
			else {
				mark.tag = clan.getTag();
			}
		}
		else {
			mark.tag = "";
		}
		if (Log.verbose) Log.v("World marked registered: " + entity);
		lastModified = System.currentTimeMillis();
	}
	
	public synchronized void unregister(Entity entity) {
		// lastModified changes only when a marker was actually removed.
		if (marks.remove(entity.id) != null) {
			if (Log.verbose) Log.v("World marked removed: " + entity);
			lastModified = System.currentTimeMillis();
		}
	}
	
	public synchronized void addToList(List<MapMark> list) {
		list.addAll(marks.values());
	}
}
