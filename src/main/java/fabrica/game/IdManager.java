/*
 * Abstract source of long ids under a key, with hooks to save state, take a snapshot, and read the
 * current id without advancing it.
 */
package fabrica.game;

public abstract class IdManager {
    protected String key;

    protected IdManager(String key) {
        this.key = key;
    }

    public abstract void save();
    public abstract long peekCurrentId();
    public abstract void saveSnapshot();
    public abstract long getNextId();
}
