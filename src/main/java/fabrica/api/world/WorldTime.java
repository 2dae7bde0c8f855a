/*
 * Tracks world time as a count of minutes: update turns elapsed frame time into whole minute
 * ticks, and the helpers derive the day count, minute and hour from that count; only time and
 * speed go over the network.
 */
package fabrica.api.world;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class WorldTime extends Message {

    private static final long MINUTES_IN_DAY = 1440;// 24 * 60.

    public long time;
    public float speed;

    /**
     * Not part of read or write, so a received instance keeps its old nights until update or
     * calculateNights sets it.
     */
    public transient long nights;
    public transient float worldTimer;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        this.time = in.readLong();
        this.speed = in.readFloat();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeLong(this.time);
        out.writeFloat(this.speed);
    }

    public void copyFrom(WorldTime src) {
        this.time = src.time;
        this.speed = src.speed;
    }

    public void update(float dt, float worldSpeed) {
        // Example: dt 0.016 with worldSpeed 20 adds 0.32 per call, so the fourth call reaches 1.28
        // and advances time by one; the extra 0.28 is dropped by the reset.
        this.worldTimer += dt * worldSpeed;

        if (this.worldTimer >= 1) {
            this.speed = worldSpeed;
            ++this.time;
            this.worldTimer = 0;
            this.nights = (int) (this.time / MINUTES_IN_DAY);
        }
    }

    public long calculateNights() {
        this.nights = (int) (this.time / MINUTES_IN_DAY);
        return this.nights;
    }

    public int minuteOfTheDay() {
        // Example: time 1500 gives minute 60, so hourOfTheDay returns 1 and calculateNights also
        // returns 1.
        return (int) (this.time % MINUTES_IN_DAY);
    }

    public int hourOfTheDay() {
        return minuteOfTheDay() / 60;
    }

}
