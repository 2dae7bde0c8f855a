/*
 * Carries one terrain type's settings over the network, with read and write mirroring each other
 * field for field; the nested DnaSpawn objects serialize themselves at the end, first generate and
 * then a counted spawn array.
 */
package fabrica.api.world;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class TerrainDna extends Message {
    public byte id;
    public short surface;
    public byte density;
    public float height;
    public float texture;
    public boolean respawner;
    public boolean modifiable;
    public boolean culled;
    public byte combatMode;
    public boolean spawnWave;
    public DnaSpawn generate = new DnaSpawn();
    /**
     * Starts empty so write works before any read has filled it.
     */
    public DnaSpawn[] spawn = new DnaSpawn[0];

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        this.id = in.readByte();
        this.surface = in.readShort();
        this.density = in.readByte();
        this.height = in.readFloat();
        this.texture = in.readFloat();
        this.respawner = in.readBoolean();
        this.modifiable = in.readBoolean();
        this.culled = in.readBoolean();
        this.combatMode = in.readByte();
        this.spawnWave = in.readBoolean();
        // Reads into the existing generate object, so that field must not be null here.
        this.generate.read(in);
        // The count is a single signed byte, so read handles 0 to 127 entries, and a negative
        // count makes the array allocation throw.
        this.spawn = new DnaSpawn[in.readByte()];
        for (int i = 0; i < this.spawn.length; ++i) {
            this.spawn[i] = new DnaSpawn();
            this.spawn[i].read(in);
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(this.id);
        out.writeShort(this.surface);
        out.writeByte(this.density);
        out.writeFloat(this.height);
        out.writeFloat(this.texture);
        out.writeBoolean(this.respawner);
        out.writeBoolean(this.modifiable);
        out.writeBoolean(this.culled);
        out.writeByte(this.combatMode);
        out.writeBoolean(this.spawnWave);
        this.generate.write(out);
        // writeByte keeps only the low eight bits of the length, so the array must hold at most
        // 127 entries for read to get the same count back.
        out.writeByte(this.spawn.length);
        for (int i = 0; i < this.spawn.length; ++i) {
            this.spawn[i].write(out);
        }
    }

    @Override
    public String toString() {
        return "TerrainDna " + id + " s=" + surface + " h=" + height + " t=" + texture;
    }

}
