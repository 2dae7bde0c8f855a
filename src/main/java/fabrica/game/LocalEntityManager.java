/*
 * Keeps the live entity map keyed by id and hands newly added entities to the game context on the
 * thread that calls sync. Adds go straight into the map and through a LocalEntityBuffer, so
 * getEntity can return an entity before context.onAddEntity has seen it; removal only flags the
 * entity.
 */
package fabrica.game;

import fabrica.utils.Visitor;

import java.util.concurrent.ConcurrentHashMap;

public class LocalEntityManager {
    private final ConcurrentHashMap<Long, LocalEntity> entityMap = new ConcurrentHashMap<Long, LocalEntity>();
    private final LocalEntityBuffer addedBuffer = new LocalEntityBuffer();
    private GameContext context;

    public LocalEntityManager(GameContext context) {
        this.context = context;
    }

    public synchronized void addEntity(LocalEntity entity) {
        entityMap.put(entity.id, entity);
        // write can block while its buffer slot is occupied, and because this method is
        // synchronized, other add and remove calls wait with it until sync drains the buffer.
        addedBuffer.write(entity);
    }

    public synchronized void removeEntity(Long id) {
        LocalEntity entity = entityMap.remove(id);
        // Only flags the entity; an id that is not in the map is ignored.
        if (entity != null)
            entity.markedToRemove = true;
    }

    public LocalEntity getEntity(Long targetId) {
        return entityMap.get(targetId);
    }

    private Visitor<LocalEntity> addEntityVisitor = new Visitor<LocalEntity>() {
        @Override
        public void visit(LocalEntity item) throws Exception {
            context.onAddEntity(item);
        }
    };

    public void sync() {
        addedBuffer.read(addEntityVisitor);
    }

    public void dispose() {
        addedBuffer.dispose();
    }
}
