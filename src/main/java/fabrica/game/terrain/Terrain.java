/*
 * Loads a square tile map from a message and answers movement queries over it. read() fills map
 * (DNA indexed by id), terrainArray (one DNA id per cell) and respawners; the query methods then
 * resolve cells through getTerrainDna. Entities enter a spatial hash through addDensity, which
 * makes their cells count as blocked in getDensity and isValidLocation until removeDensity.
 * findDirectPathWithCollision walks greedily over free neighbouring cells toward a target and
 * writes the result into a pooled Path.
 */
package fabrica.game.terrain;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import fabrica.api.dna.Dna;
import fabrica.api.world.TerrainDna;
import fabrica.api.world.TerrainEntity;
import fabrica.game.world.Entity;
import fabrica.game.world.SpatialHash;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

public class Terrain extends Message {

	private static final byte TERRAIN_SAFE_AREA_ID = 23;
	private static final float minimumCost = 1f;
	
	/**
	 * Indexed by TerrainDna.id; read() rejects ids outside 0..99, and any slot no DNA was read
	 * into stays null.
	 */
	public final TerrainDna[] map = new TerrainDna[100];
	private SpatialHash spatialHash = new SpatialHash();

	public final ArrayList<Vector2> respawners = new ArrayList<Vector2>();
	public int size;
	public byte tileSet;
	public byte[] terrainArray;
	public TerrainEntity[] terrainEntities;

	public Terrain() {}

	/**
	 * Scales dna.speed by the free share of the node: speed 10 on density 40 gives 10 * 0.6 = 6;
	 * density 100 gives 0, which is raised to 1.
	 */
	public float getSpeed(final Dna dna, final Node node) {
		
		final byte density = (node == null ? 0 : node.getDensity());
		float speed = dna.speed * ((100 - density) / 100f);

		if (speed <= 0) speed = 1;

		return speed;
	}

	public float getHeightAt(final float x, final float y) {
		return (x < 0 || y < 0 || x >= size || y >= size) ? 0f: getTerrainDna(x, y).height;
	}

	/**
	 * hasDensityMapped keeps insert and remove paired, so an entity is never removed twice or
	 * inserted twice.
	 */
	public void removeDensity(final Entity collider) {
		if (collider.hasDensityMapped) {
			collider.hasDensityMapped = false;
			spatialHash.remove(collider);
		}
	}

	public void addDensity(final Entity collider) {
		// Inactive entities and markers are never inserted, so they never block cells.
		if (!collider.hasDensityMapped && collider.isActive() && !collider.state.isMarker()) {
			collider.hasDensityMapped = true;
			spatialHash.insert(collider);
		}
	}

	/**
	 * Greedy walk: each round moves to the free neighbour with the smallest Manhattan distance to
	 * the end and stops when the end is reached, no neighbour qualifies, or range steps are taken.
	 * Returns true only if the end is reached in at least one step.
	 */
	public boolean findDirectPathWithCollision(final Dna dna, int startX, int startY, final int endX, final int endY, int range, final Path targetPath) {
		targetPath.dispose();

		if (startX == endX && startY == endY) return false;

		// The start is checked only for in-bounds area and surface mobility (and collision for
		// dense DNA); modifiable flags are ignored.
		if (!isValidLocation(dna, startX, startY, 0, true)) return false;

		if (startX < 0) {
			startX = 0;
		} else if (startX >= size) {
			startX = size - 1;
		}

		if (startY < 0) {
			startY = 0;
		} else if (startY >= size) {
			startY = size - 1;
		}

		float bestHeuristic = Float.MAX_VALUE;
		final ArrayList<Step> directPath = new ArrayList<Step>();

		do {
			if (startX == endX && startY == endY) {
				final int length = directPath.size();
				if (length > 0) {
					// directPath is in walking order, so adding it backwards leaves targetPath
					// holding the last step first and the first step last.
					targetPath.begin();

					for (int i = length - 1; i >= 0; i--) {
						final Step step = directPath.get(i);
						targetPath.add(step);
					}
					return true;
				} else
					return false;
			}

			int targetX = startX;
			int targetY = startY;
			float targetHeuristic;
			boolean foundNext = false;

			//find the nearest valid adjacent node
			for (int x = -1; x < 2; x++) {
				for (int y = -1; y < 2; y++) {
					if (x == 0 && y == 0) continue;

					final int nx = x + startX;
					final int ny = y + startY;

					// getDensity returns -1 out of bounds and 100 where blocked, so only in-bounds
					// cells with density 0 are candidates.
					targetHeuristic = getDensity(nx, ny);
					
					if (targetHeuristic == 0) {
						// From (2,3) toward (5,5) this is 3 + 2 = 5. bestHeuristic is kept across
						// rounds, so a candidate must be no farther than the best distance seen so
						// far; ties go to the later cell in scan order.
						targetHeuristic = getManhattanHeuristicCost(nx, ny, endX, endY);
						if (targetHeuristic <= bestHeuristic) {
							bestHeuristic = targetHeuristic;
							targetX = nx;
							targetY = ny;
							foundNext = true;
						}
					}
				}
			}
			
			if (!foundNext) return false;
			
			final TerrainDna targetNode = getTerrainDna(targetX, targetY);
			directPath.add(new Step((short) targetX, (short) targetY, targetNode.surface, targetNode.density));
			startX = targetX;
			startY = targetY;
			
		} while (directPath.size() < range);

		return false;
	}

	public boolean isValidLocation(final Dna entityDna, final float nodeX, final float nodeY, final int turret, final boolean ignoreModifiable) {

		// Rotates the footprint by turret degrees: at 90 the sine is 1 and cosine 0, so bx becomes
		// boundsZ and bz becomes boundsX.
		final float rotation = Math.abs(MathUtils.sinDeg(turret));
		final float rotationSw = Math.abs(MathUtils.cosDeg(turret));
		final float bx = entityDna.boundsX * rotationSw + entityDna.boundsZ * rotation;
		final float bz = entityDna.boundsX * rotation + entityDna.boundsZ * rotationSw;

		// Checks each whole cell the footprint covers from the origin; with bx = 2 the loop visits
		// x = 0 and 1.
		for (float x = 0; x <= bx - 1f; x++) {
			for (float y = 0; y <= bz - 1f; y++) {

				final float px = nodeX + x;
				final float py = nodeY + y;

				if (!isValid(px, py)) {
					if (Log.verbose) Log.v("[SYSTEM][TERRAIN] Out-of-bounds area " + px + ":" + py + " (" + nodeX + ":" + nodeY + ")");
					return false;
				}

				final TerrainDna dna = getTerrainDna(px, py);
				if (!ignoreModifiable && !dna.modifiable) {
					if (Log.verbose) Log.v("[SYSTEM][TERRAIN] Area not modifiable" + x + ":" + y + " (" + nodeX + ":" + nodeY + ")");
					return false;
				}

				// Surface and mobility act as bit masks that must share a set bit; a zero mask on
				// either side allows any cell.
				if (entityDna.mobility != 0 && dna.surface != 0 && (dna.surface & entityDna.mobility) <= 0) {
					if (Log.verbose) Log.v("[SYSTEM][TERRAIN] Invalid mobility area " + x + ":" + y + " (" + nodeX + ":" + nodeY + ") " + dna.surface + " " + entityDna.mobility);
					return false;
				}				
			}
		}
		
		// Only entities with density are tested against the spatial hash, so density-free DNA can
		// overlap other entities.
		if (entityDna.density != 0) {			
			if (spatialHash.collides(nodeX, nodeY, bx, bz)) return false;
		}
		
		return true;
	}

	public boolean isUnblockedLocation(final float x, final float y) {
		if (x < 0 || y < 0 || x >= size || y >= size) return false;
	
		if (spatialHash.collidesWithPoint(x, y)) return false;
	
		return true;
	}

	public float getMovementCost(final int startX, final int startY, final int targetX, final int targetY, final boolean verticalHeuristic) {
		float cost = 0;

		if (verticalHeuristic) {
			// Density 100 costs 1 + 4.5 = 5.5; an out-of-bounds target reads -1, giving 0.955,
			// which is raised to minimumCost 1. Without verticalHeuristic the cost is 0.
			cost = 1f + (getDensity(targetX, targetY) * 0.045f);
			if (cost < minimumCost) cost = minimumCost;
		}

		return cost;
	}

	public float getHeuristicCost(final int startX, final int startY, final int targetX, final int targetY, final boolean verticalHeuristic) {
		float cost = 0;

		// Squared Euclidean distance; verticalHeuristic is not used. A move of (3,4) costs 25.
		final float dx = targetX - startX;
		final float dy = targetY - startY;
		cost += dx * dx + dy * dy;

		return cost;
	}

	public float getManhattanHeuristicCost(final int startX, final int startY, final int targetX, final int targetY) {
		return Math.abs(startX - targetX) + Math.abs(startY - targetY);
	}

	@Override
	public void read(final MessageInputStream inputStream, final short version) throws IOException {
		
		tileSet = inputStream.readByte();
		
		for (int i = inputStream.readByte(); --i >= 0;) {
			final TerrainDna terrainDna = new TerrainDna();
			terrainDna.read(inputStream, version);
			if (terrainDna.id < 0 || terrainDna.id >= map.length) {
				throw new IOException("Invalid terrain dna id " + terrainDna.id);
			}
			map[terrainDna.id] = terrainDna;
		}

		size = inputStream.readShort();
		if (size < 0) {
			throw new IOException("Invalid terrain size " + size);
		}
		terrainArray = new byte[size * size];

		inputStream.read(terrainArray);

		int i = 0;
		for (short x = 0; x < size; x++) {
			for (short y = 0; y < size; y++) {

				// Each tile id must name a DNA read above, so later getTerrainDna calls on
				// in-bounds cells never return null.
				final int tileId = terrainArray[i++];
				if (tileId < 0 || tileId >= map.length || map[tileId] == null) {
					throw new IOException("Invalid terrain tile id " + tileId + " at " + x + ":" + y);
				}
				final TerrainDna dna = map[tileId];

				if (dna.respawner) {
					respawners.add(new Vector2(x, y));
				}
			}
		}

		final int entityCount = inputStream.readInt();
		if (entityCount < 0) {
			throw new IOException("Invalid terrain entity count " + entityCount);
		}
		final ArrayList<TerrainEntity> entries = new ArrayList<TerrainEntity>();
		for (i = 0; i < entityCount; i++) {
			final TerrainEntity entry = new TerrainEntity();
			entry.read(inputStream, version);
			entries.add(entry);
		}
		terrainEntities = entries.toArray(new TerrainEntity[entries.size()]);
	}

	@Override
	public void write(final MessageOutputStream outputStream) throws IOException {}

	public void dispose() {
		spatialHash = null;
		terrainEntities = null;
		respawners.clear();
	}

	/**
	 * Counts cells in the (2*range+1)-wide square around the point, centre excluded, that are in
	 * bounds and not fully blocked; range 1 checks the 8 neighbours and needs 3 of them.
	 */
	public boolean hasValidLocationInRange(final Dna dna, final float worldX, final float worldY, final int range) {
		int validNodes = 0;
		
		for (int x = -range; x < range+1; x++) {
			for (int y = -range; y < range+1; y++) {
				if (x == 0 && y == 0) continue;
				final byte density = getDensity(x + worldX, y + worldY);
				if (density >= 0 && density < 100) {
					validNodes++;
				}
			}
		}

		return (validNodes >= 3);
	}

	public boolean isSafeArea(final float x, final float y) {
		return (x < 0 || y < 0 || x >= size || y >= size) ? false : getTerrainDna(x, y).id == TERRAIN_SAFE_AREA_ID;
	}
	
	/**
	 * Returns -1 out of bounds; otherwise terrain density, or 100 when any mapped entity covers
	 * the point, so an occupied cell always reads as fully blocked.
	 */
	public byte getDensity(final float x, final float y) {
		if (!isValid(x, y)) return -1;
		final byte density = getTerrainDna(x, y).density;
		if (density == 100) return density;
		int total = density + (spatialHash.collidesWithPoint(x, y) ? 100 : 0);
		if (total > 100) {
			total = 100;
		}
		return (byte) total;
	}
	
	public TerrainDna getTerrainDna(final float x, final float y) {
		// Coordinates are truncated to ints; out-of-bounds coordinates give null instead of an
		// index error.
		return !isValid(x, y) ? null: map[terrainArray[size * (int) x + (int) y]];
	}

	
	public boolean isValid(final float x, final float y) {
		return x >= 0 && y >= 0 && x < size && y < size;
	}

	public void updateEntity(final Entity entity) {
		// Re-inserting updates the entity's hash cells after it moves; unmapped entities are left
		// out.
		if (entity.hasDensityMapped) {
			spatialHash.remove(entity);
			spatialHash.insert(entity);
		}
	}

}
