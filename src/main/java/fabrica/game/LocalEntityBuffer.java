/*
 * Ring buffer of 1000 slots that passes entities from writing threads to a reader. write waits
 * while its slot still holds an unread entity. read drains everything written before it started
 * and releases a semaphore permit so a blocked writer can check again. dispose makes waiting
 * writers give up.
 */
package fabrica.game;

import fabrica.utils.Log;
import fabrica.utils.Visitor;

import java.util.concurrent.Semaphore;

public class LocalEntityBuffer {
    private LocalEntity[] buffer;
    private volatile int writeIndex;
    private volatile boolean disposed;
    private int readIndex;
    private Semaphore semaphore = new Semaphore(0);

    public LocalEntityBuffer() {
        buffer = new LocalEntity[1000];
    }

    /**
     * Waits on the semaphore until read empties the slot; it returns without storing the entity if
     * disposed or interrupted, keeping the interrupt flag set.
     */
    public void write(LocalEntity e) {
        int i = writeIndex % buffer.length;

        while (buffer[i] != null) {
            if (disposed) return;
            try {
                semaphore.acquire();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                return;
            }
        }

        buffer[i] = e;
        writeIndex++;
    }

    public void read(Visitor<LocalEntity> visitor) {
        // Snapshot of writeIndex, so entities written during the visit wait for the next read.
        int localWriteIndex = writeIndex;
        while (readIndex < localWriteIndex) {
            int i = readIndex % buffer.length;

            LocalEntity entity = buffer[i];
            // The slot is cleared before the visit so a blocked writer can reuse it; a visitor
            // exception is logged and the drain continues.
            buffer[i] = null;
            readIndex++;

            if (entity != null) try {
                visitor.visit(entity);
            } catch (Exception ex) {
                Log.e("Unable to process " + entity, ex);
            }
        }

        semaphore.release();
    }

    public void dispose() {
        disposed = true;
        semaphore.release();
    }
}
