/*
 * Holds the tile map of a terrain, decoded from a network message, and answers lookups of terrain
 * type, height and movement speed by cell. read fills terrainDnaMap with terrain types by id, then
 * the square grid of type ids, then the placed entities. The lookup methods index nodes as [y][x]
 * and return null or a default outside the grid.
 */
package fabrica.game;

import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.dna.Dna;
import fabrica.api.world.TerrainDna;
import fabrica.api.world.TerrainEntity;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.Log;

import java.io.IOException;

public class LocalTerrain extends Message {
    /**
     * Grid of terrain dna ids indexed [y][x], size by size.
     */
    public byte[][] nodes;
    public int size;
    public TerrainEntity[] terrainEntities;
    public byte tileSet;

    /**
     * Indexed by dna id; read rejects ids outside 0..99.
     */
    public final TerrainDna[] terrainDnaMap = new TerrainDna[100];

    /**
     * Scales the base speed down by the cell's density percentage: speed 5 at density 30 gives
     * 3.5. A null cell counts as density 0, and a result of zero or less, from a density of 100 or
     * more, falls back to the full base speed.
     */
    public float getSpeed(Dna dna, TerrainDna nodeAt) {
        byte density = nodeAt == null ? 0 : nodeAt.density;
        float speed = dna.speed * (((float)(100 - density)) / 100);
        if (speed <= 0.0f)
            speed = dna.speed;

        return speed;
    }

    /**
     * Returns null outside the grid; if nodes has not been loaded, the NullPointerException is
     * caught and logged and null is returned.
     */
    public TerrainDna getDnaAt(int x, int y) {
        TerrainDna dna = null;
        if (x < 0 || y < 0 || x >= size || y >= size)
            return dna;
        try {
            dna = terrainDnaMap[nodes[y][x]];
        } catch (NullPointerException e) {
            Log.e("Invalid location in pathfind (no dna): " + x + ":" + y, e);
        }
        return dna;
    }

    public TerrainDna getNodeAt(float posX, float posY) {
        // The casts truncate toward zero, so -0.5 maps to cell 0 instead of being rejected.
        int x = (int)posX;
        int y = (int)posY;
        if (x < 0 || y < 0 || x >= size || y >= size)
            return null;

        return terrainDnaMap[nodes[y][x]];
    }

    public float getHeightAt(float x, float y) {
        TerrainDna node = getNodeAt(x, y);
        // Positions off the grid read as height 0.
        return node != null ? node.height : 0;
    }

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        AnalyticsManager.event("D.TerrainLoading", 300);
        this.tileSet = in.readByte();
        // Read as a signed byte, so at most 127 entries are read and a negative count reads none.
        int dnaCount = in.readByte();
        for (int i = 0; i<dnaCount; i++) {
            TerrainDna terrainDna = new TerrainDna();
            terrainDna.read(in, version);
            if (terrainDna.id < 0 || terrainDna.id >= terrainDnaMap.length)
                throw new IOException("Invalid terrain dna id: " + terrainDna.id);
            terrainDnaMap[terrainDna.id] = terrainDna;
        }

        this.size = in.readShort();
        if (this.size < 0)
            throw new IOException("Invalid terrain size: " + this.size);
        this.nodes = new byte[this.size][this.size];
        byte[] nodeArray = new byte[this.size * this.size];
        int nodeArrayRead = in.read(nodeArray);
        // A zero-length array reads 0 bytes, so a size of 0 also fails here.
        if (nodeArrayRead <= 0) {
            AnalyticsManager.event("D.TerrainReadError", 300, "nodeArrayRead", nodeArrayRead);
            throw new IOException("Unable to read terrain nodes");
        }
        int ni = 0;
        // The stream is x-major: byte cx*size+cy lands in nodes[cy][cx], so with size 3 the fourth
        // byte is cell x 1, y 0; each byte must name a loaded dna.
        for (int cx = 0; cx < this.size; cx++)
            for (int cy = 0; cy < this.size; cy++) {
                byte node = nodeArray[ni];
                TerrainDna dna = node >= 0 && node < terrainDnaMap.length ? terrainDnaMap[node] : null;
                if (dna == null)
                    throw new IOException("Invalid terrain node: " + node);
                this.nodes[cy][cx] = dna.id;
                ni++;
            }

        // Checked before allocating, since a negative length would make the array allocation
        // throw.
        int entityCount = in.readInt();
        if (entityCount < 0)
            throw new IOException("Invalid terrain entity count: " + entityCount);
        terrainEntities = new TerrainEntity[entityCount];
        AnalyticsManager.event("D.Terrain", 300, "entities", terrainEntities.length);
        for (int i = 0, c = terrainEntities.length; i < c; i++) {
            TerrainEntity entity = new TerrainEntity();
            entity.read(in, version);
            terrainEntities[i] = entity;
        }

        if (Log.verbose)
            Log.v("LocalTerrain: loaded " + terrainEntities.length + " entities");

        AnalyticsManager.event("D.TerrainLoaded", 300);
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
    }
}
