/*
 * Takes a snapshot of entity counts per DNA in a world, once in the constructor, and sorts it by
 * DNA name.
 */
package fabrica.game.monitor;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.game.channel.DnaCounter;
import fabrica.game.data.EntityData;
import fabrica.game.world.World;
import fabrica.utils.Log;
import fabrica.utils.Visitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MonitorWorldStats {
	
	public ArrayList<DnaStats> dnas = new ArrayList<DnaStats>();
	
	public MonitorWorldStats(final World world) {
		final HashMap<Dna, DnaStats> map = new HashMap<Dna, DnaStats>();
		world.visit(new Visitor<EntityData>() {
			@Override
			public void visit(EntityData item) throws Exception {
				// Entities with a non-positive dnaId are reported and left out of the counts.
				if (item.dnaId <= 0)
					Log.report("error: monitor, world = " + world.name + " dnaId = " + (int) item.dnaId + ", item = " + item.name);
				else {
					Dna dna = DnaMap.get(item.dnaId);
					DnaStats dnaStats = map.get(dna);
					if (dnaStats == null) {
						dnaStats = new DnaStats();
						dnaStats.name = dna.name;
						map.put(dna, dnaStats);
					}
					dnaStats.count++;
					// normal and normalizingFactor are rewritten on each visit from the same
					// counter; -1 marks a DNA that has no counter.
					DnaCounter dnaCounter = world.getDnaCounter(dna);
					if (dnaCounter != null) {
						dnaStats.normal = dnaCounter.normal;
						dnaStats.normalizingFactor = dnaCounter.normalizingFactor;						
					} else {
						dnaStats.normal = -1;
					}
				}
			}
		});
		dnas.addAll(map.values());
		// Names sort in ascending order; Collections.sort is stable, so entries with equal names
		// keep the unspecified order of the HashMap values.
		Collections.sort(dnas, new Comparator<DnaStats>() {
			@Override
			public int compare(DnaStats o1, DnaStats o2) {
				return o1.name.compareTo(o2.name);
			}
		});
	}
}
