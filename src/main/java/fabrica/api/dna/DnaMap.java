/*
 * Keeps one process-wide index of Dna definitions in static fields, filled by init from a DnaList.
 * init replaces every index with a fresh collection, then files each Dna by id, by lowercased name
 * and into derived groups such as recipes, price tags, players and waves. The other methods read
 * these fields, so init must run first, and the getters return the internal collections themselves
 * rather than copies.
 */
package fabrica.api.dna;

import fabrica.api.type.DnaFlagType;
import fabrica.api.type.Group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DnaMap {
	/**
	 * Length of the id table; init can store only ids from 0 to 4999.
	 */
	public static final int MAX_ID = 5000;
	private static Dna[] mapById;
	private static HashMap<String, Dna> mapByName;
	private static DnaList dnaList;
	private static ArrayList<Dna> players;
	private static Set<Dna> dnasWithRecipes;
	private static Set<Dna> dnasWithPriceTags;
	private static ArrayList<Dna> waveDnas;
	private static Dna gameCreditDna;
	private static ArrayList<Dna> rares;
	private static ArrayList<Dna> uniques;

	public static ArrayList<Dna> getUniques() {
		return uniques;
	}
	public static boolean isEmpty() {
		return mapByName.isEmpty();
	}

	/**
	 * Throws when no Dna has this id, whereas find returns null. Neither checks bounds, so an id
	 * outside 0 to 4999 throws ArrayIndexOutOfBoundsException.
	 */
	public static Dna get(int id) {
		Dna dna = mapById[id];
		if (dna == null) {
			throw new IllegalStateException("Unable to find DNA with id " + id);
		}
		return dna;
	}

	public static Dna find(int id) {
		return mapById[id];
	}
	
	public static Dna get(String name) {
		// The name is lowercased before lookup to match the keys init stores, so the match ignores
		// case.
		Dna dna = mapByName.get(name.toLowerCase());
		if (dna == null) {
			throw new IllegalStateException("Unable to find DNA with name "+name);
		}
		return dna;
	}

	/**
	 * Checks if there is a DNA with the given name.
	 */
	public static boolean contains(String name) {
		return name == null ? false : mapByName.containsKey(name.toLowerCase());
	}

	/**
	 * Bounds-checked, unlike get and find, and id 0 always reports false.
	 */
	public static boolean contains(int id) {
		return id > 0 && id < MAX_ID && mapById[id] != null;
	}

	public static void init(DnaList list) {
		dnasWithRecipes = new HashSet<Dna>();
		dnasWithPriceTags = new HashSet<Dna>();
		mapById = new Dna[MAX_ID];
		mapByName = new HashMap<String, Dna>();
		players = new ArrayList<Dna>();
		waveDnas = new ArrayList<Dna>();
		rares = new ArrayList<Dna>();
		uniques = new ArrayList<Dna>();
		gameCreditDna = null;
		dnaList = list;
		for (int i = 0; i < dnaList.dnas.length; i++) {
			Dna dna = dnaList.dnas[i];
			// A later Dna with the same id or the same lowercased name replaces the earlier entry,
			// so listAll can return fewer entries than the list holds.
			mapById[dna.id] = dna;
			String dnaName = dna.name.toLowerCase();
			mapByName.put(dnaName, dna);
			
			if (dna.recipes.length > 0) {
				dnasWithRecipes.add(dna);
			}
			if (dna.priceTags.length > 0) {
				dnasWithPriceTags.add(dna);
			}
			// A player Dna needs category exactly "Player" and the Player group; a name containing
			// "tutorial" in any case excludes it.
			if ("Player".equals(dna.category) 
					&& Group.hasGroup(dna.group, Group.Player)
					&& !dna.name.toLowerCase().contains("tutorial")) {
				players.add(dna);
			}
			if (dna.wave != null) {
				waveDnas.add(dna);
			}
			if ((dna.flags & DnaFlagType.GameCredit) == DnaFlagType.GameCredit) {
				// If several entries carry the GameCredit flag, the last one in list order wins.
				gameCreditDna = dna;
			}
			if ((dna.flags & DnaFlagType.Rare) == DnaFlagType.Rare) {
				rares.add(dna);
			}
			if ((dna.flags & DnaFlagType.Unique) == DnaFlagType.Unique) {
				uniques.add(dna);
			}
			
		}
	}

	/**
	 * Returns the value view of the name map, so each lowercased name appears once; the next init
	 * builds a new map and leaves this view on the old one.
	 */
	public static Collection<Dna> listAll() {
		return mapByName.values();
	}

	public synchronized static DnaList getDnaList() {
		return dnaList;
	}

	public static Set<Dna> getDnasWithRecipes() {
		return dnasWithRecipes;
	}

	public static Set<Dna> getDnasWithPriceTags() {
		return dnasWithPriceTags;
	}

	public static ArrayList<Dna> getPlayers() {
		return players;
	}

	public static ArrayList<Dna> getWaveDnas() {
		return waveDnas;
	}

	public static Dna getGameCreditDna() {
		return gameCreditDna;
	}

	public static ArrayList<Dna> getRares() {
		return rares;
	}

}
