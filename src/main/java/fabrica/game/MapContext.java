/*
 * Holds the latest received map mark list and when it arrived, starting with an empty list and
 * time 0.
 */
package fabrica.game;

import fabrica.api.message.MapMarkList;

/**
 * Context specific information which is transient
 */
public class MapContext {
    private MapMarkList marks = new MapMarkList();
    private long lastModified;

    public void onReceivedMarks(MapMarkList marks) {
        this.marks = marks;
        // Stamped with the local wall-clock time of arrival.
        this.lastModified = System.currentTimeMillis();
    }

    public long getLastModified() {
        return lastModified;
    }

    public MapMarkList getMarks() {
        return marks;
    }
}
