/*
 * Runs one map of a channel: loads its terrain and saved entities, keeps every live entity indexed
 * by id in entityMap and by position in quadTree, and advances the simulation through update(dt).
 * Each tick does periodic cleanup and population counting, terrain and channel spawning,
 * round-robin evolution of 60 entity groups and the wave countdown. It then updates only the
 * entities in quadtree nodes that a player made visible recently, and syncs player sessions, saves
 * and broadcasts the player list on timers. Private channels keep their own WorldTime, pause when
 * empty and replay offline minutes through fastForward(), while public channels share the
 * environment clock and report clan points. Active control points are tracked in
 * activeControlPoints and clanPointPairMap, which gate player actions and feed clan scoring.
 * load() must finish before update() does any work, because loading stays true from construction
 * until then.
 */
package fabrica.game.world;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import fabrica.Api;
import fabrica.api.action.Reaction;
import fabrica.api.currency.Reward;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.message.Notification;
import fabrica.api.response.APIResponse;
import fabrica.api.session.PlayerInfo;
import fabrica.api.session.PlayerList;
import fabrica.api.type.CombatType;
import fabrica.api.type.EntityType;
import fabrica.api.type.Surface;
import fabrica.api.type.TemperatureType;
import fabrica.api.world.ChannelState;
import fabrica.api.world.DnaSpawn;
import fabrica.api.world.TerrainDna;
import fabrica.api.world.WorldState;
import fabrica.api.world.WorldTime;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.channel.Channel;
import fabrica.game.channel.ChannelSpawner;
import fabrica.game.channel.ChannelWave;
import fabrica.game.channel.DnaCounter;
import fabrica.game.channel.WorldStateLoadException;
import fabrica.game.clan.ClanSessionData;
import fabrica.game.data.EntityData;
import fabrica.game.data.WorldData;
import fabrica.game.session.Session;
import fabrica.game.task.TaskManager;
import fabrica.game.terrain.Terrain;
import fabrica.game.utils.WorldUtils;
import fabrica.network.Message;
import fabrica.social.api.ClanAPI;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.utils.CombatUtils;
import fabrica.utils.LevelUtils;
import fabrica.utils.Log;
import fabrica.utils.Visitor;
import fabrica.utils.dao.Dao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class World {

	/**
	 * Milliseconds: queryVisible returns only nodes whose lastVisibleTime falls within this window
	 * of the current time, so a node no player has touched for 10 s stops being simulated.
	 */
	private static final long VISIBLE_NODE_TIMEOUT = 10000;

	public final String name;
	/**
	 * True from construction until load() completes; while set, update() returns true without
	 * simulating anything.
	 */
	private boolean loading;	
	/**
	 * Cleared by stop() and failed(); update() checks it first and returns false, which tells the
	 * caller the world should stop.
	 */
	private boolean running;
	public final Inventory inventory;
	public final MapMarkManager worldMarks;
	/**
	 * Replaced by the saved state in loadState(); each change to danger level or wave fields also
	 * bumps worldStateModified.
	 */
	public WorldState worldState;	
	private Channel channel;
	public final ChannelState channelState;
		
	/**
	 * Per-DNA population counters taken from the channel; cleanup and fast-forward add to each
	 * counter's count and then call normalize() on all of them.
	 */
	private final Map<Dna, DnaCounter> dnaCounter;	
	public final Terrain terrain;

	/**
	 * Owns every entity, keyed by id; listAll() hands out this map's live values view, and
	 * deactivated entities stay here until the next cleanup or tick removes them.
	 */
	public final Map<Long, Entity> entityMap;
	/**
	 * Spatial index sized from the terrain in load(); proximity queries and the per-tick update
	 * loop both go through it.
	 */
	public final QuadTree quadTree;

	/**
	 * Incremented on every add() and taken modulo 60 to pick the entity's evolve group, so
	 * entities are dealt out round-robin.
	 */
	private int nextEvolveGroup;
	private float evolveTimer;		
	/**
	 * Index of the group that evolves next; it wraps at 60, so each group evolves once every 60
	 * evolve ticks.
	 */
	private int evolveMinute;
	private final EvolveGroup [] evolveGroups;

	/**
	 * Catch-up cycles still pending, one per offline minute; set by loadState() (capped at 1440)
	 * or setFastForwardMinutes(), and consumed by fastForward().
	 */
	private long fastForwardMinutes;
	public WorldTime worldTime;
	
	/**
	 * Storage area for this world: PrivateWorlds or Worlds, chosen in the constructor.
	 */
	private final S.Keys baseKey;
	
	/**
	 * cleanKey holds the normal save; bkpKey receives the save instead when the world never
	 * finished loading.
	 */
	private final String cleanKey;
	private final String bkpKey;
	
	private final QuadTreeQueryResult queryResult;
	/**
	 * Scratch result shared by getEntitiesInRange, getEntityCountOfDnaInRange and
	 * getEntitiesAround; each call clears it, so a returned result is only valid until the next of
	 * these calls.
	 */
	private final DistanceQuadTreeQueryResult tmpQueryResult;
	/**
	 * Per-tick scratch lists: removed collects entities found inactive during the update loop,
	 * updated those with modified state, and respawners is rebuilt at each cleanup.
	 */
	private final Array<Entity> removed;
	private final Array<Entity> updated;
	private final Array<Entity> respawners;
		
	/**
	 * Accumulates dt; cleanup runs once it exceeds worldCleanUpInterval, and load() presets it to
	 * that interval so the first tick after loading cleans up at once.
	 */
	private float cleanUpTimer;	
	private float channelSpawnerTimer;
	private float terrainSpawnTimer;	
	private float saveTimer;	
	/**
	 * Set by resetAsync(); the next update() runs doReset() instead of a normal tick.
	 */
	private boolean requestReset;	
	/**
	 * Seconds without players (or spent paused); drives pausing after 10 s and the worldTimeout
	 * shutdown.
	 */
	private float timeout;
			
	/**
	 * Entities that have joined through addPlayer(); a concurrent queue, and set to null by
	 * dispose(), which is why several methods null-check it.
	 */
	private Queue<Entity> playerEntities;
	
	/**
	 * Result buffer used by visitArea(); a visitor that itself calls visitArea would overwrite the
	 * outer query.
	 */
	public final QuadTreeQueryResult reusableQueryResult;
	public boolean paused;
		
	/**
	 * Counts down from 10 s; when it expires and playerListChanged is set, the list is rebuilt and
	 * broadcast.
	 */
	private float sendPlayerListTimer;	
	private boolean playerListChanged;	
	private final PlayerList playerList;
	/**
	 * Rebuilt together with playerList, so lookups match the last broadcast list, not the live
	 * player queue.
	 */
	private final HashMap <String, Session> sessionByUsername;

	public final CombatUtils combatUtils;

	/**
	 * Single reused visitor for isMobilityAllowed(); prepare() resets it before each area visit.
	 */
	private final QueryAvailableGroundVisitor availableGroundVisitor;
	
	protected final Vector2 tmpV2;
	
	private boolean loaded;
	
	public int size;
	
	/**
	 * Incremented whenever wave or danger data in worldState changes; loadState() sets it to 1.
	 */
	public int worldStateModified;

	/**
	 * Written from the background thread in clearClanPoints() once the clan API answers OK; until
	 * then each public cleanup asks again instead of reporting points.
	 */
	private boolean clanPointsCleared = false;

	/**
	 * Non-marker entities with the active control point or expansion flag DNA; searched by every
	 * control point lookup and pruned when an entry's DNA no longer matches.
	 */
	Set<Entity> activeControlPoints;
	
	/**
	 * Timing statistics for update(): milliseconds and tick count summed over a 30 s window.
	 */
	long averageTime = 0;
	long iterations = 1;
	long startupTime = System.currentTimeMillis();
	
	/**
	 * Remaining wave batches; each expiry of waveTimer spawns one batch and decrements it.
	 */
	private int waveCountdown; 
	private float waveTimer; 
	public Entity waveTarget;
	public int sumOfMapPoints;
	public long nanoTime;
	/**
	 * Entity whose xp chose the current wave in startWave(); on a successful wave its xp is raised
	 * and the field cleared.
	 */
	private Entity waveTrigger;
  	
	/**
	 * DNA references resolved by name once in the constructor; control point checks compare DNA
	 * objects by identity or by these ids.
	 */
	final Dna activeControlPointDna;
	final Dna activeExpansionFlagDna;
	final int inactiveControlPointDna;
	
	/**
	 * Forces the player list to be rebuilt and broadcast on the next tick, since the countdown is
	 * already at zero.
	 */
	public void resetPlayerList() {
		this.playerListChanged = true;
		this.sendPlayerListTimer = 0;
	}
	
		
	/**
	 * Builds all indexes empty; no entity or terrain is present until load() runs.
	 */
	public World(Channel channel, String name) {
		
		this.clanPointPairMap = new HashMap<Integer, PointPair>();
		
		this.removed = new Array<Entity>(Entity.class);
		this.updated = new Array<Entity>(Entity.class);
		this.respawners = new Array<Entity>(Entity.class);
		
		this.queryResult = new QuadTreeQueryResult();
		this.tmpQueryResult = new DistanceQuadTreeQueryResult();
		
		this.paused = false;		
		// The first player list broadcast happens 10 s after creation unless resetPlayerList() is
		// called sooner.
		this.sendPlayerListTimer = 10;
		
		this.availableGroundVisitor = new QueryAvailableGroundVisitor();
		
		this.combatUtils = new CombatUtils();
		
		this.playerList = new PlayerList();
		this.sessionByUsername = new HashMap<String, Session>();
		
		this.playerEntities = new ConcurrentLinkedQueue<Entity>();
		reusableQueryResult = new QuadTreeQueryResult();
		
		this.tmpV2 = new Vector2();
		
		this.activeControlPoints = new HashSet<Entity>();
		
		this.name = name;
		
		if (Log.verbose) {			
			Log.i("Initializing world "+name+"...");
		}
		
		this.loading = true;		
		this.running = true;	
		this.inventory = new Inventory();
		this.worldMarks = new MapMarkManager();
		this.worldState = new WorldState();		
		this.channel = channel;		
		this.channelState = channel.state;
		this.dnaCounter = channel.getDnaCounterMap();
		this.terrain = new Terrain();
		// Initial capacity 1000, load factor 0.9, concurrency level 1.
		this.entityMap = new ConcurrentHashMap<Long, Entity>(1000, 0.9f, 1);		
		this.quadTree = new QuadTree();		
		
		this.nextEvolveGroup = 0;
		this.evolveTimer = 0;
		this.evolveMinute = 0;
		// Sixty groups, matched by the modulo 60 used in add() and the wrap of evolveMinute in
		// update().
		this.evolveGroups = new EvolveGroup[60];
		for (int i = 0; i < this.evolveGroups.length; ++i) {
			this.evolveGroups[i] = new EvolveGroup();
		}
		
		// Private worlds run their own clock starting at the channel's initial time and store
		// under PrivateWorlds as channelName/name.state; public worlds use the shared environment
		// clock and name/world.state.
		if (channel.state.isPrivate()) {
			this.worldTime = new WorldTime();
			this.worldTime.speed = S.config.worldSpeed;
			this.worldTime.time = channel.initialTime;
			this.baseKey = S.Keys.PrivateWorlds;		
			this.cleanKey = channel.channelName+"/"+name+".state";
			this.bkpKey = channel.channelName+"/"+name+".bkp";
		} else {			
			this.worldTime = S.environment.worldTime;			
			this.baseKey = S.Keys.Worlds;
			this.cleanKey = name+"/world.state";
			this.bkpKey = name+"/world.bkp";
		}
		
		// These lookups require the named DNAs to exist in DnaMap when the world is constructed.
		this.activeControlPointDna = DnaMap.get("ActiveControlPoint");
		this.activeExpansionFlagDna = DnaMap.get("ControlPointExpansion");
		this.inactiveControlPointDna = DnaMap.get("ControlPoint").id;
		
	}

	/**
	 * Order matters: the terrain supplies the size for the quadtree, and loadState() both
	 * validates entity locations against the terrain and inserts entities into the quadtree.
	 */
	public void load() throws Exception, WorldStateLoadException {
		{
			Dao<Terrain> mapDao = S.daoProvider.get(S.Keys.Maps, channelState.mapName+".dat");
			try {
				mapDao.load(terrain);
			} catch (Exception e) {
				throw new IllegalStateException("Unable to load map: "+channelState.mapName, e);
			}
		}
		// The map file determines the world size; every random placement later draws coordinates
		// from 0 to this size.
		size = terrain.size;
		
		quadTree.init(size);
	
		loadState();
		// Counters are repopulated from the channel after loading the state.
		dnaCounter.putAll(channel.getDnaCounterMap());	
		cleanUpTimer = S.config.worldCleanUpInterval;
		
		this.loading = false;		
	}
		
	/**
	 * Restores the saved world if the clean key exists, otherwise generates fresh entities and
	 * terrain; any Throwable during the restore is wrapped in WorldStateLoadException.
	 */
	@SuppressWarnings("unchecked")
	private void loadState() throws Exception {
		
		// Reset before loading so that a newly generated world performs no catch-up.
		fastForwardMinutes = 0;
		if (S.daoProvider.keyExists(baseKey, cleanKey)) {
			Dao<WorldData> worldStateDao = S.daoProvider.get(baseKey, cleanKey);
			try {
				WorldData worldData = new WorldData();
				worldStateDao.load(worldData);
				// Only private worlds restore their clock; public worlds keep the shared
				// environment time.
				if (channelState.isPrivate()) {
					worldTime.time = worldData.time;
				}
				worldState = worldData.worldState;
				
				boolean hasTravelEntity = false;
				boolean hasBase = false;
				Dna controlPoint = DnaMap.get("ControlPoint");
								
				for (int i = 0; i < worldData.entities.size; ++i) {
					
					EntityData entityData = worldData.entities.items[i];
					
					// Player-created entities (creatorId > 0) whose location is no longer valid on
					// the terrain are not added.
					if (entityData.creatorId > 0 && !terrain.isValidLocation(DnaMap.get(entityData.dnaId), entityData.x, entityData.y, entityData.rotation, false)) {
						Log.report("Disabling/removing entity: "+entityData+" because it is out of bounds");						
					} else {
						if (DnaMap.contains(entityData.dnaId)) {
							
							// hasTravelEntity is set by DNA id 1703 and hasBase by ids 1632 to
							// 1634; both are checked after the loop.
							if (entityData.dnaId == 1703) {
								hasTravelEntity = true;
							}
							
							if (entityData.dnaId == 1632 || entityData.dnaId == 1633 || entityData.dnaId == 1634) {
								hasBase = true;
							}
							
							// Control points and expansion flags are always restored with rotation
							// 0.
							if (entityData.dnaId == controlPoint.id || 
								entityData.dnaId == activeControlPointDna.id || 
								entityData.dnaId == activeExpansionFlagDna.id) {
									entityData.rotation = 0;
							}
							
							// Entities of a clan that cannot be found or is inactive are skipped;
							// an active control point of such a clan is replaced by a neutral
							// ControlPoint spawned at the same spot.
							if (entityData.clanId > 0) {
								ClanInfo clan = S.clanManager.findById(entityData.clanId, false);							
								// an inactive clan should not have any entities
								if (clan == null || !clan.isActive()) {
									Log.report("Disabling/removing entity: "+entityData+" as it belongs to an inactive clan: "+entityData.clanId);
									if (entityData.dnaId == activeControlPointDna.id) {
										spawn(DnaMap.get("ControlPoint"), entityData.x, entityData.y);
									}
									continue;
								}
							}
							
							// Containers are refreshed after add() so their children are
							// re-attached.
							Entity entity = add(entityData);
							if (entity.state.hasChildren()) {
								entity.updateContainer(false);
							}
							
						} else {
							Log.report("Warning: DNA "+entityData.dnaId+" not found @ "+name+" "+entityData.x+":"+entityData.y);
						}
					}
				
				}	
				
				// A private world missing either required entity gets its prefab entities
				// regenerated.
				if (channelState.isPrivate() && (!hasBase || !hasTravelEntity)) {
					Log.report("Warning: "+this+" loaded without base="+hasBase+" or travel="+hasTravelEntity);
					regenerateEntities();
				}
				
				// Offline minutes come from the save's lastModified time. For example, 3 hours
				// offline gives 180 cycles and 2 days gives 2880, capped to 1440, all run at once
				// by fastForward().
				long offlineTimeDifference = 0;
				if (channelState.isPrivate()) {
					offlineTimeDifference = System.currentTimeMillis() - worldData.lastModified;				
					fastForwardMinutes = offlineTimeDifference / 60000l;
					if (fastForwardMinutes > 1440) {
						fastForwardMinutes = 1440;
					}				
					fastForward();
				}
				if (Log.verbose) {
					Log.v("World "+name+" loaded with "+entityMap.size()+" entities "+worldData.entities.size+" stored  time="+worldTime.time+" nights="+worldTime.calculateNights()+" offlineTime="+offlineTimeDifference);
				}
			} catch (Throwable e) {
				throw new WorldStateLoadException("Failed to load "+name, e);
			}		
		} else {				
			// A fresh world starts with danger, temperature and weather at 0.
			worldState.dangerLevel = 0;
			worldState.temperature = 0;
			worldState.weather = 0;
			int ec = WorldUtils.generateEntities(this);
			int tc = WorldUtils.generateTerrain(this);
			if (Log.verbose) {
				Log.v("World "+name+" created with "+ec+" prefab entities and "+tc+" terrain entities");
			}
		}
		worldStateModified = 1;
		// From here saveLastState() writes to the clean key; failed() clears this again.
		this.loaded = true;
		
		// The wave target is picked at random among entities of the channel's target DNA and stays
		// null when none is chosen.
		waveTarget = null;
		if (channel.wave != null && channel.wave.targetDna != null) {
			waveTarget = findRandomEntityByDnaId(channel.wave.targetDna.id);			
		} 
	}	
	
	/**
	 * Deactivates every entity with clanId -2 and generates the prefab entities again; the
	 * deactivated ones stay in entityMap until the next cleanup removes them. Iterates a snapshot
	 * of the map's values.
	 */
	private void regenerateEntities() {
		int rmcount = 0;
		Set<Entity> values = new HashSet<Entity>(entityMap.values());
		for (Entity entity : values) {
			if (entity.state.clanId == -2) {
				entity.setActive(false);
				rmcount++;
			}
		}
		int count = WorldUtils.generateEntities(this);		
		Log.report("REGEN "+this+" - removed "+rmcount+", generated "+ count);
	}

	/**
	 * Writes worldData under baseKey/key. Async saves report the result through the callback; sync
	 * saves catch only IOException, so other exceptions reach the caller.
	 */
	@SuppressWarnings("unchecked")
	private void saveState(WorldData worldData, String key, boolean async) throws Exception {
		
		if (channelState.isPrivate()) {
			if (Log.verbose) {
				Log.v(name+" world is saving...");
			}
		} else {
			Log.i(name+" world is saving...");
		}		
				
		Dao<WorldData> worldDataDao = S.daoProvider.get(baseKey, key);
		if (async) {
			worldDataDao.saveInBackground(worldData, (short)41, new Dao.SaveCallback() {
				
				@Override
				public void onSuccess() {	
					if (channelState.isPrivate()) {
						if (Log.verbose) {
							Log.v(name+" world saved.");
						}
					} else {						
						Log.i(name+" world saved.");
					}			
					
				}
				
				@Override
				public void onFailure(Exception e) {					
					Log.e("Unable to save world state at "+name, e);					
				}
			});
		} else {			
			try {
				worldDataDao.save(worldData, (short)41);
				if (channelState.isPrivate()) {
					if (Log.verbose) {
						Log.v(name+" world saved.");
					}
				} else {						
					Log.i(name+" world saved.");
				}
			} catch (IOException e) {			
				Log.e("Unable to save "+name, e);
			}
		}
	}

	/**
	 * Spawns a child of spawner with a new id. Ownership follows the spawner's clanId: -2 gives
	 * clan 0 and creator 0, -1 keeps clan -1 with creator 0, and any other clan is inherited with
	 * the spawner as creator. Example: a spawner with id 55 in clan 7 yields clan 7, creator 55.
	 */
	public Entity spawn(Entity spawner, Dna dna, float x, float y, float rotation, byte flags) {
		EntityData state = new EntityData();
		int newClanId = spawner.state.clanId;
		long spawnerId = spawner.id;
		if (spawner.state.clanId == -2) {
			newClanId = 0;
			spawnerId = 0;
		} else if (spawner.state.clanId == -1) {
			spawnerId = 0;
		} 		
		state.setCreationState(dna, spawnerId, newClanId, EntityType.NonPlayer, spawner.dna.spawnQuality);
		state.setCharStateFromDna(dna);
		state.setLifeState(dna.health, dna.energy, 0, TemperatureType.Normal);
		state.flags = flags;
		Entity entity = spawn(state, x, y, rotation);
		if (spawner != null) {
			entity.react(Reaction.Spawn);//spawn
		}
		return entity;
	}

	/**
	 * Spawns an unowned wild entity (creator 0, clan -1, quality 1) with energy drawn between 75%
	 * and 100% of the DNA's energy, and a random rotation unless the DNA fixes it.
	 */
	public Entity spawn(Dna dna, float x, float y) {
		EntityData state = new EntityData();
		state.setCreationState(dna, 0, -1, EntityType.NonPlayer, 1);
		state.setCharStateFromDna(dna);
		//random full health and energy
		state.setLifeState(dna.health, MathUtils.random(dna.energy * 0.75f, dna.energy), dna.health, dna.energy);
		Entity entity = spawn(state, x, y, dna.fixedRotation? 0 : MathUtils.random(360));		
		entity.react(Reaction.Spawn);//spawn
		
		return entity;
	}
	
	/**
	 * Builds the state of an item without adding it to the world: it gets a fresh global id, the
	 * spawner's position and the DNA's equip slot, and follows the same clan and creator rules as
	 * spawn(spawner, ...).
	 */
	public EntityData createItem(Entity spawner, Dna dna) {
		EntityData state = new EntityData();
		state.id = S.globalIds.getNextId();
		int newClanId = spawner.state.clanId;
		long spawnerId = spawner.id;
		if (spawner.state.clanId == -2) {
			newClanId = 0;
			spawnerId = 0;
		} else if (spawner.state.clanId == -1) {
			spawnerId = 0;
		} 		
		state.setCreationState(dna, spawnerId, newClanId, EntityType.NonPlayer, spawner.dna.spawnQuality);
		state.setCharStateFromDna(dna);
		state.setPositionState(spawner.pos.x, spawner.pos.y);
		state.setLifeState(dna.health, dna.energy, 0, TemperatureType.Normal);
		state.equippedAt = dna.equip;
		return state;
	}
	
	/**
	 * Always overwrites the id with a fresh one, then places the entity. The quadtree and terrain
	 * density are refreshed again after createWithItems().
	 */
	public Entity spawn(EntityData state, float x, float y, float rotation) {
		state.id = S.globalIds.getNextId();
		Entity entity = drop(state, x, y, rotation);
		entity.createWithItems();
		updateQuadTree(entity);
		return entity;
	}
	
	/**
	 * Keeps the id the state already has and only warns when it is 0. Rotation is truncated to
	 * short (359.7 becomes 359) and equippedAt is cleared so the entity lies on the ground.
	 */
	public Entity drop(EntityData state, float x, float y, float rotation) {
		if (state.id == 0) {
			Log.e("Warning: "+state+" id should not be 0");
		}
		state.x = x;
		state.y = y;
		state.rotation = (short)rotation;
		state.equippedAt = 0;
		return add(state);
	}

	/**
	 * Adds or replaces a player's entity. An entity already mapped under the same id is fully
	 * removed first, whether or not its session is still active. The world is unpaused and the
	 * player list flagged for rebroadcast.
	 */
	public Entity addPlayer(EntityData state) {
		Log.report("[WORLD]["+name+"] adding player: "+state.name);
		paused = false;
		playerListChanged = true;
		Entity entity = entityMap.get(state.id);
		if (entity == null) {
			Log.report("[WORLD]["+name+"] entity is null, adding usaer: "+state.name);
			entity = add(state);
		} else {
			Log.report("[WORLD]["+name+"] entity is already present, removing: "+state.name);
			if (entity.session != null && entity.session.isActive()) {
				Log.e(entity +" was already mapped - active: player: "+entity.session.player+" "+entity.session.getAddress());
			} else {
				Log.v(entity +" is inactive and will be replaced by "+state);
			}						
			remove(entity);
			entity = add(state);
		}		
		// A player who may not act under the nearest control point is moved to a respawn point
		// before being indexed.
		if (!canPerformActionsOnClosestControlPoint(entity)) {
			Vector2 respawnPos = findClosestRespawnPoint(entity);
			entity.teleport(respawnPos.x, respawnPos.y);				
		}
		// Marks the player's quadtree node visible so update() starts simulating that area at
		// once.
		if (quadTree.update(entity) && entity.quadTreeNode != null) {
			entity.quadTreeNode.lastVisibleTime = System.currentTimeMillis();
		} 
		entity.state.maxHealth = entity.maxHealth();
		entity.state.maxEnergy = entity.maxEnergy();
		playerEntities.add(entity);
		
		Log.report("[WORLD]["+name+"] adding player to world.");
		
		return entity;
	}

	/**
	 * Registers a state as a new entity. If the id is taken, fresh ids are drawn until a free one
	 * is found, so a duplicate state becomes a second entity rather than replacing the first. The
	 * entity is put into entityMap only after it has been positioned, assigned an evolve group and
	 * linked to a control point.
	 */
	public Entity add(EntityData state) {	
		S.eventTracker.postWorldEvent(name, 6, state);
		Entity entity = null;
		while (true) {
			entity = entityMap.get(state.id);
			if (entity != null) {
				if (entity.dna.id == state.dnaId) {
					Log.i("Warn: "+entity+" was already mapped @ "+name);
				} else {
					Log.i("Warn: "+state+" was already mapped as "+entity+" @ "+name);
				}
				state.id = S.globalIds.getNextId();
			} else {
				break;
			}
		}
		
		// Round-robin: with 60 groups, the 61st entity added lands in group 0 again.
		EvolveGroup evolveGroup = evolveGroups[(nextEvolveGroup++) % evolveGroups.length];
		entity = new Entity(this, state, evolveGroup);
		setPosition(entity, state.x, state.y);
		entity.updateDefense(0);
		evolveGroup.add(entity);
		

		// Active control points and non-marker expansion flags register themselves; every other
		// entity records the control point whose area it intersects, or null.
		if (state.dnaId == activeControlPointDna.id ||
				(state.dnaId == activeExpansionFlagDna.id && !state.isMarker())) {
			addActiveControlPoint(entity);
		} else {
			entity.controlPoint = getControlPointInRange(entity);
		}
		
		
		entityMap.put(entity.id, entity);		
		
		return entity;
	}

	/**
	 * Undoes every index add() and addPlayer() set up: the id map, terrain density, the player
	 * queue, quadtree, evolve group and the control point set. Returns true even when the entity
	 * was not mapped.
	 */
	public boolean remove(Entity entity) {
		if (entityMap.remove(entity.id) == null) {
			if (Log.verbose) {
				Log.v("Tried to remove unmapped "+entity+"!");				
			}
		}
		if (entity.isCollider()) {
			terrain.removeDensity(entity);
		}
		// Removing a player flags the player list for rebroadcast.
		if (playerEntities.contains(entity)) {
			playerEntities.remove(entity);
			playerListChanged = true;
		}
		quadTree.remove(entity);
		
		if (entity.evolveGroup != null) {
			entity.evolveGroup.remove(entity);
		}

		if (entity.dna == activeControlPointDna || entity.dna == activeExpansionFlagDna) {
			activeControlPoints.remove(entity);
		}
		
		return true;
	}
	
	/**
	 * Node visibility is refreshed only for active entities with a session, so AI movement alone
	 * never keeps an area awake. Density is added or removed according to the current collider
	 * flag.
	 */
	public void updateQuadTree(Entity entity) {
		if (entity.isActive() && quadTree.update(entity) && entity.quadTreeNode != null && entity.session != null) {
			entity.quadTreeNode.lastVisibleTime = System.currentTimeMillis();			
		} 		
		if (entity.isCollider()) {
			terrain.addDensity(entity);
		} else {
			terrain.removeDensity(entity);
		}
	}
	
	/**
	 * The next five methods treat a DNA without a counter as neutral: expiration factor 1, neither
	 * below nor above normal, and normal -1.
	 */
	public DnaCounter getDnaCounter(Dna dna) {
		return dnaCounter.get(dna);
	}
	
	public void setDnaCounter(Dna dna, int normal) {
		DnaCounter counter = dnaCounter.get(dna);
		if (counter == null) {
			counter = new DnaCounter(dna.id, normal);
			dnaCounter.put(dna, counter);
		} else {
			counter.normal = normal;
		}
	}

	public float getExpirationFactor(Dna dna) {
		if (!dnaCounter.containsKey(dna)) {
			return 1f;
		}
		return dnaCounter.get(dna).normalizingFactor;
	}

	/**
	 * Example: lastCount 8 with normal 10 is below normal; 12 is above; exactly 10 is neither.
	 */
	public boolean isBelowNormal(Dna dna) {
		DnaCounter counter = dnaCounter.get(dna);
		return counter != null && counter.lastCount < counter.normal;
	}
	
	public boolean isAboveNormal(Dna dna) {
		DnaCounter counter = dnaCounter.get(dna);
		return counter != null && counter.lastCount > counter.normal;
	}
	
	public int getNormal(Dna dna) {
		DnaCounter counter = dnaCounter.get(dna);
		return counter == null ? -1 : counter.normal;
	}
		
	/**
	 * Keeps the position vector and the stored state in step, then reindexes the entity in the
	 * quadtree and terrain.
	 */
	public void setPosition(Entity entity, float x, float y) {
		entity.pos.x = x;
		entity.pos.y = y;
		entity.state.setPositionState(x, y);
		updateQuadTree(entity);		
	}
	
	/**
	 * Saves a snapshot of all entities with the current clock and wall time. A world that never
	 * finished loading writes only to the backup key, so the clean save is left untouched.
	 */
	public void saveLastState(boolean async) throws Exception {		
		HashSet<Entity> entities = new HashSet<Entity>(entityMap.values());
		WorldData worldData = new WorldData(worldTime.time, System.currentTimeMillis(), worldState, entities);
		if (loaded) {
			saveState(worldData, cleanKey, async);
		} else {
			saveState(worldData, bkpKey, async);
			Log.e("Cannot save world "+name+". Not loaded correctly.");
		}
	}	
	
	/**
	 * Saves each player's session synchronously; a failing session is printed and the loop
	 * continues with the next.
	 */
	public void savePlayerStates() {		
		for (Entity entity : playerEntities) {
			if (entity.session != null) {
				try {
					entity.session.saveSession(false);
				} catch (IOException e) {				
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns false when the world should stop (stopped, or idle past worldTimeout) and true
	 * otherwise. While loading or resetting, a tick does nothing else.
	 */
	public boolean update(float dt) {
		if (!running) { return false; }
		if (loading) { return true; }		
		if (requestReset) {
			doReset();
			return true;						
		}
		
		nanoTime = System.nanoTime();
		
		long before = System.currentTimeMillis();
				
		// A paused private world only accumulates timeout, and its clock stops until a player
		// returns.
		if (channelState.isPrivate()) {
			if (paused) {
				timeout += dt;
				return !(timeout > S.config.worldTimeout);
			} else {
				worldTime.update(dt, S.config.worldSpeed);
			}
		}
		
		// Cleanup: removes entities that became inactive, counts active ones per DNA, rebuilds the
		// respawner list and map point total, and handles clan points on public channels.
		cleanUpTimer += dt;
		if (cleanUpTimer > S.config.worldCleanUpInterval) {
			cleanUpTimer = 0;
			sumOfMapPoints = 0;
			Collection<Entity> all = listAll();
			respawners.clear();
			// Until the clan API confirms a clear, clan points are cleared again on each cleanup
			// instead of being reported.
			if (!channelState.isPrivate()) {
				if (!clanPointsCleared) {
					clearClanPoints();
				} else {
					updateClanPoints(all);
				}				
			}
			for (Entity entity : all) {
				if (!entity.isActive()) {
					remove(entity);
				} else {
					DnaCounter dnaCounter = getDnaCounter(entity.dna);
					if (dnaCounter != null) {
						dnaCounter.count++;
					}
					if (entity.dna.respawner) {
						respawners.add(entity);
					}
					sumOfMapPoints += entity.dna.mapPoints;
				}			
			}			
			//recount
			for (DnaCounter counter : dnaCounter.values()) {
				counter.normalize();
			}
		}
		
		// Once per second, 10 random tiles are tried for terrain spawns.
		if (S.config.spawnTerrainAllowed) {
			terrainSpawnTimer += dt;
			if (terrainSpawnTimer >= 1){
				terrainSpawnTimer = 0;
				spawnTerrainEntity(10);
			}
		}
		
		if (channel.spawner != null) {
			handleSpawner(channel.spawner, dt);
		}
		
		// Runs the pending catch-up cycles, if any were set since the last tick.
		fastForward();
		
		// One group evolves per evolveSpeedInSeconds; with 1 s, each entity evolves once a minute.
		evolveTimer += dt;
		if (evolveTimer >= S.config.evolveSpeedInSeconds) {
			evolveTimer = 0;
			evolveGroups[evolveMinute].evolve();
			evolveMinute = (evolveMinute + 1) % evolveGroups.length;
		}	
		
		// Wave countdown: waveTimer starts at 0, so the first batch spawns on the next tick, and
		// each batch resets the timer to the channel's spawn interval. Example: with waveAmount 3,
		// batches spawn at 0, 1 and 2 intervals, and the third is the final one.
		boolean spawnWaveEnemies = false;
		
		if (channel.state.spawnWaves) {			
			if (waveCountdown > 0) {
				waveTimer -= dt;
				if (waveTimer <= 0) {
					spawnWaveEnemies = true;
					waveTimer = channel.wave.spawnInterval;
					waveCountdown--;
				}
			} 
			// Danger level is 1 while batches remain and 0 otherwise, and changes are counted in
			// worldStateModified.
			if (waveCountdown > 0) {
				if (worldState.dangerLevel != 1) {
					worldState.dangerLevel = 1;
					worldStateModified++;
				}
			} else {
				if (worldState.dangerLevel != 0) {
					worldState.dangerLevel = 0;
					worldStateModified++;
				}
			}
		}	
		
		// Only entities in recently visible nodes are updated. Inactive ones are collected rather
		// than removed, because they are still being iterated.
		final long currentTimeMillis = System.currentTimeMillis();
		queryResult.clear();		
		quadTree.queryVisible(currentTimeMillis, VISIBLE_NODE_TIMEOUT, queryResult);
		QuadTreeNode node;
		for (int i = 0; i < queryResult.count; ++i) {
			node = queryResult.items[i];
			for (int j = 0; j < node.items.size(); ++j) {
				Entity entity = node.items.get(j);								
				entity.update(dt);
				if (entity.isActive()) {					
					if (entity.state.modifiedStates > 0) {
						updated.add(entity);
					}
					// A node containing a player keeps its visibility fresh, so it stays in the
					// next query.
					if (entity.session != null) {
						node.lastVisibleTime = currentTimeMillis;
					}
				} else {
					removed.add(entity);
				}
			}
			// Wave enemies spawn into every visible node; endOfWave is true once the countdown has
			// just reached 0.
			if (spawnWaveEnemies) {
				final boolean endOfWave = waveCountdown <= 0 ? true : false; 
				final boolean superWave = false;
				final int count = WorldUtils.spawnPlayerActivatedWave(this, node, worldState.waveCount, endOfWave, superWave);
				if (Log.verbose) {
					if (endOfWave) {
						Log.v("World "+name+" spawned "+count+" entities (final wave) at node "+node);
					} else {				
						Log.v("World "+name+" spawned "+count+" entities (night wave "+(waveCountdown + 1)+") at node "+node);
					}
				}
			}
		}
		
		// Player entities with tasks run their intelligence task each tick, whether or not their
		// node was visited above.
		for (Entity entity : playerEntities) {
			TaskManager tasks = entity.tasks;
			if (tasks != null) {
				tasks.intelligenceTask().update(dt);
			}
		}
		
		// Any removal this tick makes every session refresh its vision before syncing.
		boolean refreshSessions = false;
		if (removed.size > 0) {
			refreshSessions = true;
			for (int i = 0; i < removed.size; ++i) {
				remove(removed.items[i]);
			}
			removed.clear();
		}		
		
		// Having any player resets the idle timeout. An empty private world pauses after 10 s, and
		// any empty world stops after worldTimeout.
		if (playerEntities.size() > 0) {			
			for (Entity entity : playerEntities) {				
				Session session = entity.session;
				if (session != null) {					
					if (refreshSessions) {						
			 			session.refreshVision();			 										
					}					
					session.sync(dt);					
				}
			}
			timeout = 0;
			paused = false;
		} else {
			timeout += dt;
			if (timeout > 10 && !paused && channelState.isPrivate()) {
				paused = true;
				if (Log.verbose) {
					Log.v("World "+name+" is now paused");
				}
			}
			if (timeout > S.config.worldTimeout) {				
				return false;
			}
		}		
		
		// Modification flags are cleared only after the sessions have synced this tick.
		for (int i = 0; i < updated.size; ++i) {
			Entity entity = updated.items[i];
			entity.state.modifiedStates = 0;
		}
		
		updated.clear();
		
		
		//save state
		saveTimer += dt;
		if (saveTimer > S.config.worldSaveInterval) {			
			saveTimer = 0f;
			try {
				saveLastState(true);
			} catch (Exception e) {					
				e.printStackTrace();
			}
		}
		
		// The list is rebuilt at most every 10 s and only when something changed; spectators are
		// left out of both the list and the username map.
		sendPlayerListTimer -= dt;
		if (sendPlayerListTimer <= 0) {
			sendPlayerListTimer = 10;			
			if (playerListChanged) {
				playerListChanged = false;
				sessionByUsername.clear();
				playerList.currentTime = System.currentTimeMillis();
				ArrayList<PlayerInfo> infos = new ArrayList<PlayerInfo>();
				for (Entity entity : playerEntities) {
					if (entity != null && entity.session != null && !entity.session.isSpectator()) {					
						PlayerInfo playerInfo = new PlayerInfo();
						playerInfo.name = entity.state.name;
						playerInfo.level = LevelUtils.level(entity.state.xp);
						playerInfo.rank = entity.state.rank;
						playerInfo.dnaId = entity.state.dnaId;
						playerInfo.clanId = entity.state.clanId;
						playerInfo.hairType = entity.state.hairModel;
						playerInfo.privilege = entity.state.privilege;
						playerInfo.publicUserKey = entity.session.user.publicUserKey;
						playerInfo.entityType = entity.state.entityType;
						playerInfo.nicknameDnaId = entity.state.modifiers.nicknameColorDna;
						sessionByUsername.put(playerInfo.name, entity.session);
						infos.add(playerInfo);
					}
				}			
				playerList.players = new PlayerInfo[infos.size()];
				infos.toArray(playerList.players);
				broadcast((byte)29, playerList); //send player list							
			}
		}
		
		// Reports the average tick time per 30 s window when it exceeds 10 ms. Example: 3000 ticks
		// totalling 45000 ms logs 15. iterations restarts at 0 and is incremented straight after,
		// so the divisor is never 0.
		long now = System.currentTimeMillis();		
		averageTime += now - before;
		if (now - startupTime > 30000) {
			if (averageTime / iterations > 10) {				
				Log.report("Average world iteration in mseconds: "+(averageTime / iterations));
			}
			startupTime = now;
			averageTime = 0;
			iterations = 0;
		}
		iterations++;
		
		return running;
	}
	
	/**
	 * Every spawner interval, checks the hour window and then tries one spawn per player. Spawned
	 * entities get clan 0 and are pointed at that player.
	 */
	private void handleSpawner(ChannelSpawner spawner, float dt) {
		channelSpawnerTimer += dt;
		if (channelSpawnerTimer > spawner.interval) {
			channelSpawnerTimer = 0;
			int hourOfTheDay = worldTime.hourOfTheDay();
			boolean canSpawnNow;
			// A window with startHour greater than endHour wraps midnight. Example: start 22 and
			// end 4 allow hours 22, 23 and 0 to 3. Equal hours never allow a spawn.
			if (spawner.startHour <= spawner.endHour) {
				if (hourOfTheDay >= spawner.startHour && hourOfTheDay < spawner.endHour) {
					canSpawnNow = true;
				} else {
					canSpawnNow = false;
				}
			} else {
				if (hourOfTheDay < spawner.startHour && hourOfTheDay >= spawner.endHour) {
					canSpawnNow = false;
				} else {
					canSpawnNow = true;
				}
			}			
			if (canSpawnNow) {
				if (playerEntities != null) {
					for (Entity player : playerEntities) {
						final Dna dnaToSpawn = spawner.dnas[MathUtils.random(spawner.dnas.length-1)];
						// Abundance is a percentage; with abundance 30, roughly 30% of draws
						// proceed.
						if (MathUtils.random(100f) > dnaToSpawn.abundance) {							
							continue;
						}
						Entity spawned = player.spawn(dnaToSpawn, spawner.range, false, spawner.abundance);
						if (spawned != null) {
							spawned.state.clanId = 0;
							spawned.tasks.intelligenceTask().setClosestEntity(player);
							if (Log.verbose) {
								Log.v(this+" spawner "+ dnaToSpawn+" against "+ player);
							}
						}
					}
				}
			}
		}		
	}
	

	/**
	 * Replays pending minutes: each cycle evolves and updates every entity without a session,
	 * removes those that became inactive, and renormalizes the counters. A pending wave is closed
	 * as a failure first.
	 */
	private void fastForward() {
		if (fastForwardMinutes > 0) {
			if (Log.verbose) {
				Log.v("Fast-forwarding "+fastForwardMinutes +" cycles");
			}
			onWaveComplete(false);
			
			long start = System.currentTimeMillis();
			while (fastForwardMinutes-- > 0) {
				for (Entity entity : entityMap.values()) {
					if (entity.session == null) {
						DnaCounter dnaCounter = getDnaCounter(entity.dna);
						if (entity.isActive()) {
							
							entity.evolve();
							entity.fastForwardUpdate();						
							// An entity that turns inactive during its update is counted and then
							// uncounted, so it does not count toward this cycle.
							if (dnaCounter != null) {
								dnaCounter.count++;
							}
						}
						if (!entity.isActive()) {
							remove(entity);
							if (dnaCounter != null) {
								dnaCounter.count--;
							}
						}
					}
				}
				//recount
				for (DnaCounter counter : dnaCounter.values()) {
					counter.normalize();
				}
			}
			System.out.println("Fast forward took "+(System.currentTimeMillis() - start)+" msecs to finish.");
		}
		
	}

	/**
	 * True for respawner DNAs that have a creator or belong to a positive clan.
	 */
	private boolean isRespawner(Entity entity) {
		return (entity.dna.respawner && (entity.state.creatorId != 0 || entity.state.clanId > 0));
	}

	/**
	 * Starts a wave without a trigger entity and with an empty reward. A count above 50 returns
	 * EXCEEDED_MAX_WAVE_COUNT and leaves the wave state unchanged.
	 */
	public int startWaveByCommand(int waveCount, boolean rewardingWithPremiumCurrency) {
		if (waveCount > 50) {
			waveCount = ChannelWave.EXCEEDED_MAX_WAVE_COUNT; 
		} else {			
			this.worldState.waveCount = waveCount;
			this.waveCountdown = S.config.waveAmount;
			this.waveTimer = 0;
			this.worldState.waveReward = new Reward();
			this.worldStateModified++;	
		}
		return waveCount;
	}
	
	/**
	 * Starts a wave whose count is the target entity's xp, rewarding the session's user. A missing
	 * target returns UNABLE_TO_TRIGGER, and xp above 50 returns EXCEEDED_MAX_WAVE_COUNT;
	 * waveTrigger is already set in that case.
	 */
	public int startWave(Session session, long targetId) {
		int waveCount;
		if (!entityMap.containsKey(targetId)) {
			waveCount = ChannelWave.UNABLE_TO_TRIGGER;
		} else {
			waveTrigger = entityMap.get(targetId);
			waveCount = waveTrigger.state.xp;
			if (waveCount > 50) {
				waveCount = ChannelWave.EXCEEDED_MAX_WAVE_COUNT; 
			} else {
				this.worldState.waveCount = waveCount;
				this.waveCountdown = S.config.waveAmount;
				this.waveTimer = 0;
				this.worldState.waveReward = new Reward(session.user.userKey, waveTrigger.dna, waveCount);
			}
		}		
		return waveCount;
	}
	
	/**
	 * Asks the clan API, on a new thread, to clear this server's clan points for the channel; the
	 * flag is set only on an OK response.
	 */
	private void clearClanPoints () {
		Thread thread = new Thread() {
			public void run() {				
				if (channelState.channelName != null) {
				    ClanAPI clanAPI = Api.social.clanAPI();
					APIResponse<Void> response = clanAPI.clearPoints(channelState.channelName, S.config.serverId, S.config.port);
					if (response.getStatus() == APIResponse.Status.OK) {
						clanPointsCleared = true;						
					}
				}				
			}
		};
		thread.start();
	}
	
	/**
	 * Entry of the JSON list sent to the clan API: a clan id with its current total.
	 */
	private class ClanIdPoints {
		public int clanId;
		public int points;
	}
	
	/**
	 * A clan's point total at the previous and the current cleanup.
	 */
	private class PointPair {
		public int previous = 0;
		public int current = 0;
	}
	
	/**
	 * Clan id to point totals; addActiveControlPoint() increments it between cleanups, and
	 * updateClanPoints() recounts it.
	 */
	private Map<Integer, PointPair> clanPointPairMap;
	
	/**
	 * Recounts each clan's points from the clanPoints of its entities, notifies the online members
	 * of each clan whose total changed, and posts the changed totals to the clan API.
	 */
	private void updateClanPoints (Collection<Entity> all) {	
		
		// Every known clan starts at 0, so a clan that lost all its entities reports one drop to 0
		// and then stays quiet.
		for (Map.Entry<Integer, PointPair> entry : clanPointPairMap.entrySet()) {
			PointPair value = entry.getValue();
			value.previous = value.current;
			value.current = 0;
		}
		
		for (Entity entity : all) {
			int clanId = entity.state.clanId;
			if (clanId > 0) {
				byte clanPoints = entity.dna.clanPoints;
				if (clanPoints == 0) {
					continue;
				} else {					
					if (!clanPointPairMap.containsKey(clanId)) {							
						clanPointPairMap.put(clanId, new PointPair());
					}
					PointPair pointPair = clanPointPairMap.get(clanId);
					pointPair.current += clanPoints;
				}
				
			} 
		}						
		
		
		
		boolean clanPointChanges = false;
		final ArrayList<ClanIdPoints> clanIdPointsList = new ArrayList<ClanIdPoints>();
		for (Integer clanId : clanPointPairMap.keySet()) {
			PointPair clanPointPair = clanPointPairMap.get(clanId);
			// report points only if there are any changes 
			if (clanPointPair.current != clanPointPair.previous) {
				ClanIdPoints clanIdPoints = new ClanIdPoints();
				clanIdPoints.clanId = clanId;
				clanIdPoints.points = clanPointPair.current;	
				clanIdPointsList.add(clanIdPoints);
				clanPointChanges = true;
								
				// send notification
								
				if (clanPointPair.current > clanPointPair.previous) {
					ClanSessionData clanSessions = S.clanManager.findClanSessions(clanId);
					if (clanSessions != null) {
						Notification clanStateNotification = new Notification("ClanStateUp", clanPointPair.current+"");
						clanSessions.broadcast((byte)27, clanStateNotification);
					}
				} else {
					ClanSessionData clanSessions = S.clanManager.findClanSessions(clanId);
					if (clanSessions != null) {
						Notification clanStateNotification = new Notification("ClanStateDown", clanPointPair.current+"");
						clanSessions.broadcast((byte)27, clanStateNotification);
					}
				}
			} 
			clanPointPair.previous = clanPointPair.current;
		}
		// send update to the clan API
		if (clanPointChanges) {			
			// Serialized on this thread before the worker starts, so the worker never touches the
			// list.
			final String clanPointsListJsonStr = new Json(JsonWriter.OutputType.javascript).toJson(clanIdPointsList);
			Thread thread = new Thread("Update Clan Points Thread") {
				public synchronized void run() {
					// Up to 3 attempts, 1 s apart, stopping at the first response whose status is
					// not ERROR.
					int attempts = 3;
					while (attempts > 0) {
					    ClanAPI clanAPI = Api.social.clanAPI();
						APIResponse<Void> response = clanAPI.addPoints(channelState.channelName, S.config.serverId, S.config.port, clanPointsListJsonStr);
						if (response.getStatus() != APIResponse.Status.ERROR) {
							break;
						} else {
							--attempts;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Picks a random tile per attempt and tries one of its spawn rules; returns how many entities
	 * were created.
	 */
	public int spawnTerrainEntity(int attempts) {
		int count = 0;
		while (attempts > 0) {
			--attempts;
			final int x = MathUtils.random(terrain.size-1);
			final int y = MathUtils.random(terrain.size-1);
			
			TerrainDna nodeAt = terrain.getTerrainDna(x, y);
			if (nodeAt != null && nodeAt.spawn.length > 0) {
				int index = MathUtils.random(nodeAt.spawn.length - 1);
				Entity newEntity = spawnTerrainEntityAt(nodeAt.spawn[index], x, y);
				if (newEntity != null) {
					count ++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Decides whether one entity of the rule's DNA spawns on tile x,y. Normal 0 blocks it, and in
	 * private worlds the wave count must lie within the DNA's wave range. Below normal always
	 * proceeds and above normal never does. At normal, or with no counter, it needs the abundance
	 * roll and an expiration factor of at most 1. Example: normal 10 with lastCount 12 returns
	 * null.
	 */
	private Entity spawnTerrainEntityAt(DnaSpawn dnaSpawner, int x, int y) {
		final short spawningDnaId = dnaSpawner.dnas[MathUtils.random(dnaSpawner.dnas.length-1)];
		final Dna spawnDna = DnaMap.get(spawningDnaId);
		
		Entity entity = null;
		  
		if (getNormal(spawnDna) == 0) {
			entity = null;
		} else if (spawnDna.wave != null && channelState.isPrivate() &&
				(worldState.waveCount < spawnDna.wave.min || 
				 worldState.waveCount > spawnDna.wave.max)) {
			
			entity = null;
			
		} else {			
			if (isBelowNormal(spawnDna)) {
				//proceed
			} else if (isAboveNormal(spawnDna)) {
				return null;
			} else {
				if (MathUtils.random(100) > spawnDna.abundance || getExpirationFactor(spawnDna) > 1f) {
					return null;
				}
			}			
			
			// The spot must also pass the ground availability check for this DNA before the entity
			// is spawned as unowned wild life.
			if (!isMobilityAllowed(spawnDna, 0, x, y)) {
				entity = null;
			} else {
				//ok to spawn
								
				final EntityData entityState = new EntityData();
				entityState.setCreationState(spawnDna, 0, -1, EntityType.NonPlayer, 1);
				entityState.setCharStateFromDna(spawnDna);
				entityState.setLifeState(spawnDna.health, spawnDna.energy, 0, TemperatureType.Normal);
				entity = spawn(entityState, x, y, spawnDna.fixedRotation? 0 : MathUtils.random(360));						
			}
		}	
			
		return entity;
	}

	/**
	 * Sends to every player whose session is active; players without one are skipped.
	 */
	public void broadcast(byte event, Message message) {
		if (playerEntities != null) {
			for (Entity entity : playerEntities) {
				if (entity != null && entity.session != null && entity.session.isActive()) {
					entity.session.send(event, message);
				}
			}
		}		
	}

	/**
	 * Same as broadcast, limited to players within range of the given player.
	 */
	public void broadcastInRange(byte event, Message message, Entity player, float range) {
		if (playerEntities != null) {
			for (Entity entity : playerEntities) {
				if (entity != null && entity.session != null && entity.session.isActive() && player.inRange(entity, range)) {
					entity.session.send(event, message);			
				}
			}
		}
	}

	/**
	 * Id 0 always yields null.
	 */
	public Entity getEntity(Long targetId) {		
		return targetId == 0 ? null : entityMap.get(targetId);
	}
    
	/**
	 * Returns the shared tmpQueryResult configured with the query distance; the next range query
	 * overwrites it.
	 */
	public QuadTreeQueryResult getEntitiesInRange(float x, float y, float range) {
		tmpQueryResult.clear();
		tmpQueryResult.setDistance(x, y, range);
		quadTree.query(x, y, range, tmpQueryResult);
		return tmpQueryResult;
	}
	
	/**
	 * Counts matching DNA ids over every entity in the nodes the query returns.
	 */
	public int getEntityCountOfDnaInRange(float x, float y, float range, Dna dna) {		
		tmpQueryResult.clear();			
		quadTree.query(x, y, range, tmpQueryResult);
		QuadTreeNode quad;
		Entity entity;
		int count = 0;
		for (int quadIndex = 0; quadIndex < tmpQueryResult.count; ++quadIndex) {
			quad = tmpQueryResult.items[quadIndex];
			final int entitiesCount = quad.items.size();
			for (int i = 0; i < entitiesCount; ++i) {
				entity = quad.items.get(i);		
				if (entity.dna.id == dna.id) {
					++count;
				}		
			}
		}
		return count;
	}
		
	/**
	 * Missing terrain data counts as not modifiable.
	 */
	public boolean isModifiableArea(float x, float y) {
		TerrainDna dna = terrain.getTerrainDna(x, y);
		return dna == null? false : dna.modifiable;
	}
	
	/**
	 * A mobility of 0 or less skips the surface match.
	 */
	public boolean isModifiableArea(float x, float y, int mobility) {
		TerrainDna dna = terrain.getTerrainDna(x, y);
		return dna == null? false : (dna.modifiable && (mobility <=0 || Surface.match(dna.surface, mobility)));
	}
	
	public int getOnlinePlayerCount() {
		return playerEntities.size();
	}

	/**
	 * A terrain mode of Default resolves to PvE or PvP from the channel; outside the terrain data,
	 * combat is disabled.
	 */
	public byte getCombatModeAt(float x, float y) {
		TerrainDna dna = terrain.getTerrainDna(x, y);
		if (dna == null) {
			return CombatType.Disabled;
		} else {				
			return dna.combatMode == CombatType.Default ? channelState.isPvE() ? CombatType.PvE : CombatType.PvP : dna.combatMode;
		}
	}
	
	/**
	 * Live view of the entity map, not a copy.
	 */
	public Collection<Entity> listAll() {
		return entityMap.values();
	}
	
	/**
	 * Without a destination, returns the channel's start position. Otherwise returns the position
	 * vector of the nearest entity with that DNA object, or null. An entity at distance exactly 0
	 * is ignored.
	 */
	public Vector2 findClosestLocation(float fromX, float fromY, Dna destination) {
		if (destination == null) {
			return new Vector2(channel.initPosX, channel.initPosY);
		} else {
			float closestDst = Float.MAX_VALUE;
			Vector2 vector = null;
			for (Entity entity : listAll()) {
				if (entity.dna == destination) {
					final float dst = entity.dst(fromX, fromY);
					if (dst > 0 && dst < closestDst) {
						closestDst = dst;
						vector = entity.pos;
					}
				}
			}
			return vector;
		}
	}
	
	/**
	 * Searches only active control points, never other entities: returns the nearest non-marker
	 * one closer than maxDst, excluding ignore and distance 0. Entries whose DNA changed are
	 * dropped from the set after the loop.
	 */
	public Entity findClosestEntity(float fromX, float fromY, float maxDst, Entity ignore) {
		float closestDst = Float.MAX_VALUE;
		Entity result = null;
		ArrayList<Entity> toRemove = new ArrayList<Entity>();
		for (Entity entity : activeControlPoints) {
			if (entity == ignore) {
				continue;
			}

			if (entity.state.isMarker()) {
				continue;
			}
			
			if (entity.dna != activeControlPointDna && entity.dna != activeExpansionFlagDna) {
				toRemove.add(entity);
				continue;
			}
			
			final float dst = entity.dst(fromX, fromY);
			if (dst > 0 && dst < maxDst && dst < closestDst) {
				closestDst = dst;
				result = entity;
			}			
		}
		
		for (Entity rem : toRemove) {
			activeControlPoints.remove(rem);
		}
		
		return result;
	}
	
	/**
	 * Unlike findClosestEntity, markers are included and every match within maxDst is returned,
	 * unordered.
	 */
	public List<Entity> findClosestControlPoints(float fromX, float fromY, float maxDst, Entity ignore) {
		List<Entity> result = new ArrayList<Entity>();
		ArrayList<Entity> toRemove = new ArrayList<Entity>();
		for (Entity entity : activeControlPoints) {
			if (entity == ignore) {
				continue;
			}
			
			if (entity.dna != activeControlPointDna && entity.dna != activeExpansionFlagDna) {
				toRemove.add(entity);
				continue;
			}
			
			final float dst = entity.dst(fromX, fromY);		
			if (dst > 0 && dst < maxDst) {
				result.add(entity);			
			}			
		}
		
		for (Entity rem : toRemove) {
			activeControlPoints.remove(rem);
		}
		
		return result;
	}
	
	public boolean canPerformActionsOnClosestControlPoint(Entity actor) {
		return canPerformActionsOnControlPointAt(actor, actor.state.x, actor.state.y);
	}
	
	/**
	 * Nearest active control point within controlPointRange of a point.
	 */
	public Entity getControlPointInRange(float x, float y, Entity ignore) {	
		return findClosestEntity(x, y, S.config.controlPointRange, ignore); 
	}
	
	/**
	 * The nearest control point counts only when it is not a marker and the actor's bounds
	 * intersect it.
	 */
	public Entity getControlPointInRange(Entity actor) {		
		Entity controlPoint = findClosestEntity(actor.state.x, actor.state.y, S.config.controlPointRange, null);
		if (controlPoint != null && !controlPoint.state.isMarker() && actor.intersects(controlPoint)) {
			return controlPoint;
		}
		return null;
	}
	
	/**
	 * Collects entities from the quadtree within controlPointRange of the entity, itself included.
	 */
	public List<Entity> getEntitiesAround(Entity aroundEntity) {
		tmpQueryResult.clear();
		quadTree.query(aroundEntity.state.x, aroundEntity.state.y, S.config.controlPointRange, tmpQueryResult);
		List<Entity> result = new ArrayList<Entity>();
		QuadTreeNode quad;
		Entity entity;
		for (int quadIndex = 0; quadIndex < tmpQueryResult.count; ++quadIndex) {
			quad = tmpQueryResult.items[quadIndex];
			final int entitiesCount = quad.items.size();
			for (int i = 0; i < entitiesCount; ++i) {
				entity = quad.items.get(i);						
				if (entity.dst(aroundEntity) > S.config.controlPointRange) {
					continue;
				}
				result.add(entity);
			}
		}
		return result;
	}
	
	/**
	 * Allowed when no control point is in range, or when the actor's positive clan owns the point
	 * and has access to it. Example: actor clan 5 at a clan 5 point with access passes; a clanless
	 * actor near any point fails.
	 */
	private boolean canPerformActionsOnControlPointAt(Entity actor, float x, float y) {
		Entity entity = findClosestEntity(x, y, S.config.controlPointRange, null);
		return entity == null || (actor.state.clanId > 0 && entity.state.clanId >= 0 &&
				actor.state.clanId == entity.state.clanId && actor.state.hasClanAccess(entity.state));
	}
	
	/**
	 * Chooses uniformly at random among the respawners gathered at the last cleanup that the
	 * entity may use and act at. Returns that respawner's own position vector, or the channel's
	 * start position when none qualifies.
	 */
	public Vector2 findClosestRespawnPoint(Entity entity) {
		List<Entity> available = new ArrayList<Entity>();
		for (int i = 0; i<respawners.size; ++i) {
			Entity item = respawners.items[i];			
			if (item == null) continue;
			if (entity.state.hasClanAccess(item.state) || entity.state.clanId == -2 || item.state.creatorId == entity.state.id) {				
				if (canPerformActionsOnControlPointAt(entity, item.state.x, item.state.y)) {
					available.add(respawners.items[i]);
				} 			
			}
		}
		Vector2 pos;
		if (available.size() > 0) {
			Entity selected = available.get(MathUtils.random(0, available.size()-1));
			pos = selected.pos;
		} else {
			//no usable respawner, fall back to the channel's initial position
			pos = new Vector2(channel.initPosX, channel.initPosY); 
		}
		return pos;
	}
	
	/**
	 * Each match is accepted with a coin flip, so earlier entries in the map's iteration order are
	 * favoured. Null can come back even when matches exist; with 3 matches the chance is 1/8.
	 */
	public Entity findRandomEntityByDnaId(short dnaId) {
		Collection<Entity> all = listAll();
		for (Entity entity :  all) {
			if (entity.dna.id == dnaId && MathUtils.randomBoolean()) {
				return entity;
			}
		}
		return null;
	}

	public ArrayList<Entity> findEntitiesByDnaId(short dnaId) {
		Collection<Entity> all = listAll();
		ArrayList<Entity> result = new ArrayList<Entity>();
		for (Entity entity :  all) {
			if (entity.dna.id == dnaId) {
				result.add(entity);
			}
		}		
		return result;
	}
	
	public void stop() {
		running = false;
	}	
	
	public void refreshSessions() {
		if (playerEntities != null) {
			for (Entity entity : playerEntities) {				
				if (entity.session != null) {
					entity.session.refreshVision();
				}
			}
		}
	}
	
	/**
	 * Replaces the channel and copies its state into the existing channelState object, then
	 * replaces the counters with the new channel's.
	 */
	public void reload(Channel channel) {
	
		this.channel = channel;		
		channelState.copyFrom(channel.state);
		
		dnaCounter.clear();
		dnaCounter.putAll(channel.getDnaCounterMap());
	}
	
	/**
	 * Visits every entity's state and, depth first, all its children.
	 */
	public void visit(Visitor<EntityData> visitor) {
		Collection<Entity> all = listAll();
		for (Entity item : all) {
			recurseVisitor(item.state, visitor);
		}
	}
			
	/**
	 * A visitor exception is printed and the traversal still descends into that entity's children.
	 */
	private void recurseVisitor(EntityData entityData, Visitor<EntityData> visitor) {
		try {
			visitor.visit(entityData);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		for (EntityData item : entityData.listChildren()) {
			recurseVisitor(item, visitor);
		}
	}

	/**
	 * After this, update() returns false and saves go to the backup key.
	 */
	public void failed() {		
		running = false;
		loaded = false;
	}

	/**
	 * Stops at the first entity for which the visitor returns false. Entities come from whole
	 * quadtree nodes, so the visitor must apply its own distance check.
	 */
	public void visitArea(float x, float y, float range, WorldVisitor visitor) {
		final QuadTreeQueryResult queryResult = reusableQueryResult;
		queryResult.clear();
		quadTree.query(x, y, range, queryResult);
		QuadTreeNode quad;
		Entity entity;
		for (int quadIndex = 0; quadIndex < queryResult.count; ++quadIndex) {
			quad = queryResult.items[quadIndex];
			final int entitiesCount = quad.items.size();
			for (int i = 0; i < entitiesCount; ++i) {
				entity = quad.items.get(i);
				if (!visitor.visit(x, y, range, entity)) {
					return;
				}				
			}
		}
	}
	
	/**
	 * Probes the area within the larger of the DNA's X and Z bounds around the point.
	 */
	public boolean isMobilityAllowed(Dna dna, long spawnerId, float x, float y) {
		availableGroundVisitor.prepare(dna, spawnerId); 
		float range = Math.max(dna.boundsX, dna.boundsZ);		
		visitArea(x, y, range, availableGroundVisitor);
		return availableGroundVisitor.isAvailable();
	}

	public boolean isValidLocation(Dna dna, float toX, float toY, int rotation) {
		return terrain.isValidLocation(dna, toX, toY, rotation, false);
	}

	public boolean isLoading() {
		return loading;
	}

	
	@Override
	public String toString() {	
		return "World "+name;
	}

	/**
	 * On the async job pool: saves the world synchronously, then every player session, then
	 * disposes. Saving must come first because dispose() clears the maps and nulls the player
	 * queue.
	 */
	public void shutdownInBackground() {				
		S.server.asyncJobs.submit(new Runnable() {			
			@Override
			public void run() {
				try {
					saveLastState(false);
				} catch (Exception e) {					
					e.printStackTrace();
				}
				for (Entity entity : playerEntities) {
					if (entity.session != null) {
						try {
							entity.session.saveSession(false);
						} catch (IOException e) {
							Log.e("Failed to save session data: ", e);
						}
					}
				}
				dispose();
			}
		});	
	}
	
	/**
	 * Disposes only entities without a session; player entities are left to their sessions.
	 * Afterwards the world holds no entities, terrain or quadtree data.
	 */
	protected void dispose() {
		for (Entity entity : entityMap.values()) {
			if (entity.session == null) {
				entity.dispose();
			}
		}		
		entityMap.clear();
		terrain.dispose();		
		quadTree.dispose();
		queryResult.clear();
		tmpQueryResult.clear();
		removed.clear();
		updated.clear();
		respawners.clear();		
		dnaCounter.clear();
		playerEntities = null;                                    
	}

	public void resetAsync() {		
		requestReset = true;
	}
	
	/**
	 * Deactivates every non-player entity, which the next cleanup removes. If a wave target
	 * exists, moves each player within 3 units of it on each axis and sends them a Reset reaction.
	 * Then regenerates the world and ends any wave as a failure.
	 */
	private void doReset() {	
		if (Log.verbose) {
			Log.v("Reseting map "+name);
		}
		requestReset = false;
		Reaction reaction = new Reaction(0, Reaction.Reset);	
		for (Entity entity : entityMap.values()) {			
			if (entity.session == null) {				
				entity.setActive(false);
			} else if (waveTarget != null) {
				entity.teleport(waveTarget.pos.x + MathUtils.random(-3f, 3f), waveTarget.pos.y + MathUtils.random(-3f, 3f));
				reaction.id = entity.state.id;
				entity.session.send((byte)19, reaction);
			}
		}		
		WorldUtils.generateEntities(this);			
		WorldUtils.generateTerrain(this);
		
		waveCountdown = 0;
		waveTimer = 0;
		onWaveComplete(false);
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public Session getSessionByUsername(String username) {
		return sessionByUsername.get(username);
	}

	public Channel getChannel() {
		return channel;
	}

	public Queue<Entity> getSessionEntities() {	
		return playerEntities;
	}

	/**
	 * The next fastForward() call, normally the next tick, replays this many cycles.
	 */
	public void setFastForwardMinutes(int minutes) {
		this.fastForwardMinutes = minutes;
		
	}

	/**
	 * Private worlds only: on failure, or when no reward is set, sends a failure analytics event
	 * if a reward and its session exist. On success, credits the reward to the user's session by
	 * currency type. The reward is reset in both cases.
	 */
	public void onWaveComplete(boolean success) {
		if (channelState.isPrivate()) {
			final Reward reward = worldState.waveReward;
			
			if (!success || reward.type == Reward.None) {
				final Session playerSession = S.server.findSessionByUserKey(reward.userKey);

				if ((!success) & (reward.type != Reward.None) & (playerSession != null)) {
					playerSession.send((byte)42, new AnalyticsEvent("GP.WaveFailure." + Integer.toString(worldState.waveCount)));
				}
				if (Log.verbose) {
					Log.v("World wave failure: "+name);
				}
			} else {
				if (Log.verbose) {
					Log.v("World wave success: "+name);
				}
				final Session session = S.server.findSessionByUserKey(reward.userKey);
				if (session == null) {
					Log.e("World wave reward - session not found for user key: "+reward.userKey);
				} else {
					final long creditAmount = reward.primaryValue;
					
					if (reward.type == Reward.GameCredit) {
						CreditEnums.CurrencyType currencyType = CreditEnums.CurrencyType.GameCurrency;
						String notificationType = "GameCreditProduced";
						session.getState().credits.earnGameCredits(creditAmount);
						
						session.sendNotification(notificationType, Long.toString(creditAmount));
						if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {						
							session.send((byte)42, new AnalyticsEvent("GP.Earn", "currencyType", currencyType, "amount", creditAmount, "action", "transfer"));
							session.send((byte)42, new AnalyticsEvent("GP.WaveSuccess." + Integer.toString(worldState.waveCount)));
						}
					} else if (reward.type == Reward.PremiumCredit) {
						CreditEnums.CurrencyType currencyType = CreditEnums.CurrencyType.PremiumCurrency;
						String notificationType = "PremiumCreditProduced";
						session.getState().credits.earnPremiumCredits(creditAmount);
						session.sendNotification(notificationType, Long.toString(creditAmount));
						if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {
							session.send((byte)42, new AnalyticsEvent("GP.Earn", "currencyType", currencyType, "amount", creditAmount, "action", "transfer"));
							session.send((byte)42, new AnalyticsEvent("GP.WaveSuccess." + Integer.toString(worldState.waveCount)));
						}
					} else {
						Log.e("World wave reward - invalid reward type: "+reward.type);
					}
					
					// Raising the trigger's xp makes the next startWave on it one wave higher; xp
					// 4 becomes wave 5.
					if (waveTrigger != null) {
						waveTrigger.state.xp++;
						waveTrigger.state.setLifeStateModified();
						worldStateModified++;
						waveTrigger = null;
					}
				}
			}
			worldState.waveReward.reset();
			worldStateModified++;
		}
	}
	
	public Entity getWaveTrigger() {
		return waveTrigger;
	}

	/**
	 * Null when no player is present.
	 */
	public Entity findNearestPlayer(float x, float y) {
		Entity result = null;
		if (playerEntities != null) {			
			float closestDst = Float.MAX_VALUE;			
			for (Entity entity : playerEntities) {			
				final float dst2 = entity.dst(x, y);
				if (dst2 < closestDst) {
					closestDst = dst2;
					result = entity;
				}
			}
		}
		return result;
	}

	/**
	 * Retries random points 5 to size-5 on each axis (5 to 251 on a 256 map). After 100 tries an
	 * invalid location is accepted, but a point inside a control point's range is never accepted.
	 */
	public Entity spawnDnaRandomically(Dna dna) {
		float x = -1;
		float y = -1;
		int i = 0;
		while ((i < 100 && !isValidLocation(dna, x, y, 0)) || getControlPointInRange(x, y, null) != null ) {
			x = MathUtils.random(terrain.size - 10) + 5;
			y = MathUtils.random(terrain.size - 10) + 5;
			++i;
		}
		return spawn(dna, x, y);
	}
	
	/**
	 * Same acceptance rule as spawnDnaRandomically, over the whole map and using the entity's
	 * current rotation.
	 */
	public void teleportEntityRandomically(Entity entity) {
		float x;
		float y;
		int i = 0;
		while (true) {
			x = MathUtils.random(terrain.size-1);
			y = MathUtils.random(terrain.size-1);
			if (!(i < 100 && !isValidLocation(entity.dna, x, y, entity.state.rotation)) && getControlPointInRange(x, y, null) == null) {
				break;
			}
			++i;			
		}
		entity.teleport(x, y);
	}
	
	
	
	
	/**
	 * Draws points in a square of half-width range around the other entity; after 100 invalid
	 * tries the last point is used anyway.
	 */
	public void teleportEntityAround(Entity entity, Entity around, float range) {
		float x;
		float y;
		int i = 0;
		while (true) {
			x = MathUtils.random(around.state.x - range, around.state.x + range);
			y = MathUtils.random(around.state.y - range, around.state.y + range);
			if (!(i < 100 && !isValidLocation(entity.dna, x, y, 0))) {
				break;
			}
			++i;			
		}
		entity.teleport(x, y);
		
	}

	/**
	 * Tries at most 11 points in the square around x,y (the counter advances only on invalid
	 * points) and returns null if the last is still invalid.
	 */
	public Entity spawnDnaInRange(Dna dna, float x, float y, float range) {
		int iter = 0;
		while (true) {
			float dx = MathUtils.random(x - range, x + range);
			float dy = MathUtils.random(y - range, y + range);
			if (!terrain.isValidLocation(dna, dx, dy, 0, true) && iter++ < 10) {
				continue;
			}
			return !terrain.isValidLocation(dna, dx, dy, 0, true) ? null : spawn(dna, dx, dy);
		}
	}

	public boolean isFlag(Entity item) {
		return item.dna == activeExpansionFlagDna;
	}
	
	/**
	 * Compares by DNA object identity.
	 */
	public boolean isControlPoint(Dna item) {
		return item == activeExpansionFlagDna || item == activeControlPointDna;
	}
	
	public boolean isInactiveControlPoint (int dnaId) {
		return dnaId == inactiveControlPointDna;
	}
	
	public boolean isFlag(short dnaId) {
		return dnaId == activeExpansionFlagDna.id;
	}	
	
	/**
	 * Markers are never registered; only ActiveControlPoint DNA, not expansion flags, adds a point
	 * to its clan's current total.
	 */
	public void addActiveControlPoint(Entity entity) {
		if (!entity.state.isMarker()) {
			activeControlPoints.add(entity);
			if (entity.dna == activeControlPointDna) {				
				if (!clanPointPairMap.containsKey(entity.state.clanId)) {							
					clanPointPairMap.put(entity.state.clanId, new PointPair());
				}
				PointPair pointPair = clanPointPairMap.get(entity.state.clanId);
				pointPair.current++;
				clanPointPairMap.put(entity.state.clanId, pointPair);				
				Log.report("Adding an active control point for clan: " + entity.state.clanId + " points: " + pointPair.current);
			}
		}
	}

	/**
	 * A clan absent from the map has 0 points.
	 */
	public int getWorldClanPoints (int clanId) {
		if (!clanPointPairMap.containsKey(clanId)) {
			return 0;
		} else {
			return clanPointPairMap.get(clanId).current;
		}
	}

	/**
	 * Returns false at once if any non-marker control point of another clan lies within range of
	 * the point. Otherwise it checks whether the flag intersects the nearest same-clan control
	 * point.
	 */
	public boolean flagRangeCollides(float x, float y, Entity flag) {
		boolean collides = false;
		List<Entity> closestEntities = findClosestControlPoints(x, y, S.config.controlPointRange, flag);
		float maxDst = Float.MAX_VALUE;
		Entity controlPoint = null;
		for (Entity targetCp : closestEntities) {
			if (targetCp.state.isMarker()) continue;
			if (targetCp.state.clanId != flag.state.clanId) {
				return collides;
			}
			
			final float dst = targetCp.dst(flag);
			if (dst < maxDst) {
				controlPoint = targetCp;
				maxDst = dst;
			}
		}
		
		if (controlPoint != null && !controlPoint.state.isMarker() && controlPoint.state.clanId == flag.state.clanId) {
			collides = flag.intersects(controlPoint);
		}
		
		return collides;
	}

	/**
	 * The terrain is told about the entity after it rotates, so its footprint follows the new
	 * rotation.
	 */
	public void rotateEntity(Entity target, short rotation) {
		target.rotate(rotation);
		this.terrain.updateEntity(target);
	}

}
