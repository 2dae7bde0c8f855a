/*
 * Holds a channel's settings as a network message: read and write move the same five fields in the
 * same order (type, the two flags, map name, channel name), copyFrom duplicates another instance's
 * values, and two helpers classify the type byte.
 */
package fabrica.api.world;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class ChannelState extends Message {
    /**
     * Values for the type field; read accepts any byte, so a value outside these is stored as is
     * and matches neither helper.
     */
    public static final byte None = 0;
    public static final byte Private = 1;
    public static final byte PvE = 2;
    public static final byte PvP = 3;
    
    public static final byte Closure = 4;
    public static final byte Intro = 5;
    
    public String mapName;
    public byte type;
    public boolean allowSecureItems;
    public boolean spawnWaves;
    public String channelName;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        this.type = in.readByte();
        this.allowSecureItems = in.readBoolean();
        this.spawnWaves = in.readBoolean();
        this.mapName = in.readUTF();
        this.channelName = in.readUTF();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(this.type);
        out.writeBoolean(this.allowSecureItems);
        out.writeBoolean(this.spawnWaves);
        out.writeUTF(this.mapName);
        out.writeUTF(this.channelName);
    }

    /**
     * Assigns field by field; the two strings end up shared with src rather than duplicated.
     */
    public void copyFrom(ChannelState src) {
        this.type = src.type;
        this.allowSecureItems = src.allowSecureItems;
        this.spawnWaves = src.spawnWaves;
        this.mapName = src.mapName;
        this.channelName = src.channelName;
    }

    public boolean isPrivate() {
        return this.type == Private;
    }

    /**
     * Counts three types as PvE: type 4 or 5 gives true just as 2 does, while None, Private and
     * PvP give false.
     */
    public boolean isPvE() {
        return this.type == PvE || this.type == Intro || this.type == Closure;
    }
}
