/*
 * Populates a World with non-player and wave entities. generateTerrain, spawnTerrainByDna and
 * spawnPlayerActivatedWave walk every terrain tile and use random rolls to decide whether to spawn
 * there, while generateEntities places the entities listed in the terrain data at their stored
 * positions and headings. These four build an EntityData by calling setCreationState,
 * setCharStateFromDna and setLifeState in that order, pass it to world.spawn, and return how many
 * were spawned. Every method is static synchronized, so calls on any world run one at a time.
 */
package fabrica.game.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.EntityType;
import fabrica.api.type.TemperatureType;
import fabrica.api.world.DnaSpawn;
import fabrica.api.world.TerrainDna;
import fabrica.api.world.TerrainEntity;
import fabrica.game.S;
import fabrica.game.channel.ChannelWave;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.game.world.QuadTreeNode;
import fabrica.game.world.World;
import fabrica.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public class WorldUtils {
	
	/**
	 * Skips tiles with no terrain dna, tiles at density 100 or more, and terrain whose generate
	 * list is empty. The empty check also keeps random(length - 1) from being called with -1.
	 */
	public synchronized static int generateTerrain(World world) {
		int size = world.terrain.size;
		int spawned = 0;
		
		for (int x=0; x<size; x++) {
			for (int y=0; y<size; y++) {
				TerrainDna terrain = world.terrain.getTerrainDna(x, y);
				
				if (terrain == null)
					continue;

				//[ no spawner or density is full
				if (world.terrain.getDensity(x,y) >= 100 || terrain.generate.dnas.length == 0)
					continue;
				
				// random(100f) returns a value in [0, 100), so a tile with abundance 25 passes
				// about one time in four; the chosen dna then needs a second roll of its own.
				if (MathUtils.random(100f) > terrain.generate.abundance)
					continue;
				
				// random(int) includes its upper bound, so passing length - 1 yields an index from
				// 0 to length - 1.
				int idx = MathUtils.random(terrain.generate.dnas.length -1);
				Dna dna = DnaMap.get(terrain.generate.dnas[idx]);
				
				//[ roll against the dna's own abundance
				if (MathUtils.random(100f) > dna.abundance)
					continue;
							
				EntityData es = new EntityData();
				es.setCreationState(dna, 0, -1, EntityType.NonPlayer, 1);
				es.setCharStateFromDna(dna);
				// Energy starts between 75% and 100% of the dna's energy; for energy 200 that is
				// 150 to 200.
				es.setLifeState(dna.health, MathUtils.random(dna.energy*0.75f, dna.energy), dna.health, dna.energy);
				world.spawn(es, x, y, dna.fixedRotation ? 0 : MathUtils.random(360));
				
				spawned++;
			}
		}
		
		return spawned;
	}
	
	public synchronized static int generateEntities(World world) {
		int spawned = 0;
		Quaternion r = new Quaternion();
		Vector3 rv = new Vector3();
		Vector2 rv2 = new Vector2();
		
		// Mesh names are rewritten in place on the terrain entity so they match DnaMap keys:
		// "DistroyedCar" maps to "DestroyedCar", and anything from the first dot on is dropped, so
		// "Tree.001" becomes "Tree".
		for (TerrainEntity terrainEntity : world.terrain.terrainEntities) {
			if ("DistroyedCar".equalsIgnoreCase(terrainEntity.mesh)) {
				if (Log.verbose)
					Log.e("World " + world.name + " - Generate Entities: " + terrainEntity.mesh + " changed to " + "DestroyedCar");
				
				terrainEntity.mesh= "DestroyedCar";
			} else if (terrainEntity.mesh.contains(".")) {
				String updatedMesh= terrainEntity.mesh.substring(0, terrainEntity.mesh.indexOf("."));
				
				if (Log.verbose)
					Log.e("World " + world.name + " - Generate Entities: " + terrainEntity.mesh + " changed to " + updatedMesh);
				
				terrainEntity.mesh= updatedMesh;
			}
			
			if (!DnaMap.contains(terrainEntity.mesh)) {
				Log.e("World " + world.name + " - Generate Entities: " + terrainEntity.mesh + " is not a valid dna name");
				continue;
			}
			
			if (!world.terrain.isValid(terrainEntity.x, terrainEntity.z))
				continue;
			
			//[ spawn entity
			Dna dna = DnaMap.get(terrainEntity.mesh);

			// A ControlPoint is not placed when an ActiveControlPoint already lies within 3 units
			// of its position.
			if (dna.toString().equals("ControlPoint")) {
				boolean skip= false;
				
				for (Entity near : world.getEntitiesInRange(terrainEntity.x, terrainEntity.z, 3f)) {
					if (near.dna.toString().equals("ActiveControlPoint")) {
						Log.v("Ignoring: " + dna + " because there is an active control point around");
						skip= true;
						
						break;
					}
				}
				
				if (skip)
					continue;
			}
				
			EntityData es = new EntityData();
			es.setCreationState(dna, 0, -2, EntityType.NonPlayer, 1);
			es.setCharStateFromDna(dna);
			
			float x = terrainEntity.x;
			float z = terrainEntity.z;
			
			// Map-placed entities start with full energy, unlike the randomized energy used for
			// tile spawns.
			es.setLifeState(dna.health, dna.energy, dna.health, dna.energy);

			r.set(terrainEntity.rx, terrainEntity.ry, terrainEntity.rz, terrainEntity.rw);		
			// The quaternion is normalized so the transform below only rotates rv and does not
			// scale it.
			r = r.nor();

			// The heading comes from rotating the -X axis and reading it on the ground plane as
			// (-x, z). With the identity rotation, rv stays (-1, 0, 0), rv2 is (1, 0), and the
			// angle is 0 degrees.
			rv.set(-1, 0, 0);
			r.transform(rv);
			rv2.set(-rv.x, rv.z); //[ make sure direction is correct
			
			int rotation = Math.round(rv2.angle());		
			world.spawn(es, x, z, rotation);
			spawned++;
		}
		
		return spawned;
	}
	
	/**
	 * Tries to spawn a single dna on each tile. The integer roll random(100) ranges over 0..100
	 * inclusive, so an abundance of 100 always passes. Each spawner that passes its own roll and
	 * lists the dna spawns one entity. The break only leaves the dna loop, so several spawners on
	 * one tile can each spawn it.
	 */
	public synchronized static int spawnTerrainByDna(World world, int abundance, Dna dna) {
		int size = world.terrain.size;
		int spawned = 0;
		
		for (int x=0; x<size; x++) {
			for (int y=0; y<size; y++) {
				TerrainDna terrain = world.terrain.getTerrainDna(x, y);
				

				if (terrain == null)
					continue;

				//[ density is full
				if (world.terrain.getDensity(x,y) >= 100)
					continue;
				
				if (MathUtils.random(100) > abundance)
					continue;

				for (int i=0; i<terrain.spawn.length; i++) {					
					DnaSpawn spawner = terrain.spawn[i];
					
					if (MathUtils.random(100) > spawner.abundance)
						continue;
					
					for (int d=0; d<spawner.dnas.length; d++) {
						if (spawner.dnas[d] != dna.id)
							continue;
						
						float factor = world.getExpirationFactor(dna);						
						// An expiration factor of 1 or more blocks the spawn.
						if (factor >= 1)
							continue;
							
						EntityData es = new EntityData();
						es.setCreationState(dna, 0, -1, EntityType.NonPlayer, 1);
						es.setCharStateFromDna(dna);
						es.setLifeState(dna.health, MathUtils.random(dna.energy*0.75f, dna.energy), dna.health, dna.energy);
						world.spawn(es, x, y, dna.fixedRotation ? 0 : MathUtils.random(360));
						spawned++;
						
						break;
					}
				}
			}
		}
		
		return spawned;
	}
		
	public synchronized static int spawnTerrainEntities(World world, int cycles) {
		int spawned = 0;
		
		// Runs world.spawnTerrainEntity(10) once per cycle and adds up the results; with cycles of
		// 0 or less it returns 0.
		for (int i=0; i<cycles; i++)
			spawned += world.spawnTerrainEntity(10);
		
		return spawned;
	}

	public synchronized static int spawnPlayerActivatedWave(World world, QuadTreeNode node, int waveCount, boolean end, boolean superWave) {
		ChannelWave channelWave = world.getChannel().wave;
		int spawned= 0;
		
		List<Dna> dnas= new ArrayList<>();
		
		// Boss dnas are only allowed when end is set. A dna is also dropped if its minimum is
		// below the channel minimum, or if the channel has a maximum and the dna's maximum exceeds
		// it. In Progressive mode, waveCount must also fall within the dna's own range.
		for (Dna dna : DnaMap.getWaveDnas()) {
			if (dna.wave.boss && !end)
				continue;
			
			if (dna.wave.min < channelWave.min)
				continue;

			if (channelWave.max > 0) { 
				if (dna.wave.max > channelWave.max)
					continue;
			}

			if ( channelWave.mode== ChannelWave.WaveMode.Progressive) {
				if (waveCount< dna.wave.min)
					continue;
				
				if (channelWave.max > 0 && dna.wave.max> 0) {
					if (waveCount> dna.wave.max)
						continue;
				}
			}
			
			dnas.add(dna);
			
			if (Log.verbose)
				Log.v("Wave DNA: " + dna);
		}
		
		// Returning here when nothing qualifies keeps random(dnas.size() - 1) from running on an
		// empty list.
		if (dnas.size() == 0) {
			Log.e("ERROR: wave generation. waveCount = " + waveCount + ", world = " + world.name);
			return 0;
		}
		
		// Dividing by max(maxMapPoints, 1) avoids division by zero, and mapPoints is capped at the
		// channel maximum.
		float pointsFactor= (float)world.sumOfMapPoints / Math.max(channelWave.maxMapPoints, 1);
		float mapPoints = Math.min(world.sumOfMapPoints, channelWave.maxMapPoints);
		
		int size= world.terrain.size;
		
		float abundance= 1;
		float playerFactor= world.getOnlinePlayerCount() * channelWave.abundanceIncreasePerPlayer;
		float pointFactor= mapPoints * channelWave.abundanceIncreasePerMapPoints;
		float waveFactor= waveCount + 1f;
		float abundanceFactor= channelWave.abundanceFactor;
		
		// In Progressive mode, waveCount 2 gives waveFactor 3 and min(30, maxAbundance) *
		// abundanceFactor; with maxAbundance 50 and abundanceFactor 1 the result is 30. Any other
		// mode keeps an abundance of 1.
		if ( channelWave.mode== ChannelWave.WaveMode.Progressive)
			abundance= Math.min(waveFactor * 10, channelWave.maxAbundance) * abundanceFactor;
		else if ( channelWave.mode== ChannelWave.WaveMode.Adaptive)
			abundance= Math.min(playerFactor * .2f + pointFactor * .4f + waveFactor * 10, channelWave.maxAbundance) * abundanceFactor;
		
		for (int x=0; x<size; x++) {
			for (int y=0; y<size; y++) {
				TerrainDna terrain = world.terrain.getTerrainDna(x, y);
				
				if (terrain == null || !terrain.spawnWave)
					continue;
				
				//[ density is full
				if (world.terrain.getDensity(x,y) >= 100)
					continue;
				
				if (!node.isInside(x, y))
					continue;
				
				if (MathUtils.random(100f) > abundance)
					continue;
				
				int idx = MathUtils.random(dnas.size()-1);
				Dna dna = dnas.get(idx);	
				
				//[ roll against the dna's wave abundance
				if (MathUtils.random(100f) > dna.wave.abundance)
					continue;
				
				boolean skip= false;
				
				// A tile is skipped if it lies within half the light range of an active lit
				// entity, or within half the view range of an active entity that has a session.
				// The view range replaces the light range when both apply.
				for (int i= 0; i< node.items.size(); i++) {
					Entity e= node.items.get(i);
					
					if (!e.isActive())
						continue;
					
					float range= 0;
					
					if (e.dna.light != null)
						range= e.dna.light.range / 2f; //half the light range
					
					if (e.session != null)
						range= e.dna.viewRange / 2f;
					
					if (range > 0 && e.inRange(x,y,range)) {
						skip= true;
						break;
					}
				}
						
				if (skip)
					continue;
						
				//[ generate item
				EntityData state = new EntityData();

				float quality= 0;
				
				// In Progressive mode, waveCount 5 with min 1 and qualityProgression 0.1 gives 0.4
				// ± 0.1. In Adaptive mode the upper bound is scaled by pointsFactor.
				if ( channelWave.mode== ChannelWave.WaveMode.Progressive) {
					float level= waveCount - channelWave.min;
					quality= level * dna.wave.qualityProgression;

					quality+= MathUtils.random(-.1f, .1f);
				} else if ( channelWave.mode== ChannelWave.WaveMode.Adaptive) {
					quality= MathUtils.random(world.getChannel().minDifficulty, world.getChannel().maxDifficulty * pointsFactor);
				} else
					quality= MathUtils.random(world.getChannel().minDifficulty, world.getChannel().maxDifficulty);
				
				// A super wave raises quality to at least superWaveQuality. Damping is applied
				// after that floor, and the result is then clamped to the range [0.01, 2].
				if (superWave)
					quality = Math.max(quality, channelWave.superWaveQuality);
				
				quality *= channelWave.qualityDampingFactor;
				
				if (quality <= 0.01f)
					quality = 0.01f;
				else if (quality > 2f)
					quality = 2f;
				
				state.setCreationState(dna, 0, -1, EntityType.Wave, quality);
				state.setCharStateFromDna(dna);
				state.setLifeState(dna.health, S.config.waveEntityEnergy, 0, TemperatureType.Normal);
								
				Entity entity= world.spawn(state, x, y, dna.fixedRotation ? 0 : MathUtils.random(360));
				
				// The target is chosen in this order: the world's waveTarget, then the wave
				// trigger, then the nearest session entity. If none exists, the target is null.
				if (world.waveTarget != null)
					entity.tasks.intelligenceTask().waveTarget= world.waveTarget;
				else {
					if (world.getWaveTrigger() != null)
						entity.tasks.intelligenceTask().waveTarget= world.getWaveTrigger();
					else {
						Entity targetEntity= null;
						float targetDst= Float.MAX_VALUE;
						
						Queue<Entity> players= world.getSessionEntities();
						
						if (players != null) {
							Iterator<Entity> it= players.iterator();
							
							while (it.hasNext()) {
								Entity player= it.next();
								
								if (targetEntity == null) {
									targetEntity= player;
									targetDst= player.dst(x, y);
								} else {
									float didstance= player.dst(x, y);
									
									if (didstance < targetDst) {
										targetDst= didstance;
										targetEntity= player;
									}
								}
							}
						}
						
						entity.tasks.intelligenceTask().waveTarget= targetEntity;
					}
				}
				
				spawned++;
			}
		}
	
		return spawned;
	}
}
