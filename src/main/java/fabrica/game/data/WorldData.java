/*
 * Saved snapshot of a world: the clock, the last-modified time, the world state and the entities
 * to store. The constructor that takes a Set of Entity builds it from live entities, and the empty
 * constructor gives an object for read to fill in. read and write use the same field order.
 */
package fabrica.game.data;

import fabrica.api.world.WorldState;
import fabrica.game.world.Entity;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;
import java.util.Set;

public class WorldData extends Message {
    public final WorldState worldState;
    public final EntityDataArray entities;
    public long time;
    public long lastModified;

    public WorldData(long time, long lastModified, WorldState worldState, Set<Entity> entities) {
        this.time = time;
        this.lastModified = lastModified;
        this.worldState = worldState;
        EntityDataArray dataArray = new EntityDataArray();
        for (Entity entity : entities) {
            // Only active entities without a session are kept, and their state objects are added
            // directly, without copying.
            if (entity.session == null && entity.isActive()) {
                dataArray.add(entity.state);
            }
        }
        this.entities = dataArray;
    }

    public WorldData() {
        this.worldState = new WorldState();
        this.entities = new EntityDataArray();
    }

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        time = in.readLong();
        // Data older than version 18 has no lastModified, so the time of reading is used in its
        // place.
        if (version > 17) lastModified = in.readLong(); else lastModified = System.currentTimeMillis();
        worldState.read(in, version);
        entities.read(in, version);
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeLong(time);
        out.writeLong(lastModified);
        worldState.write(out);
        entities.write(out);
    }
}
