package fabrica.api.world;

import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Abundance (percent) and the dna ids a terrain generates or spawns. Part of TerrainDna, so read
 * and write take no version. Wire format: byte abundance, short count, then count shorts.
 */
public class DnaSpawn {
    public byte abundance;
    public short[] dnas = new short[0];

    public void read(MessageInputStream in) throws IOException {
        this.abundance = in.readByte();
        this.dnas = new short[in.readShort()];
        for (int i = 0; i < this.dnas.length; i++) {
            this.dnas[i] = in.readShort();
        }
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(this.abundance);
        out.writeShort(this.dnas.length);
        for (int i = 0; i < this.dnas.length; i++) {
            out.writeShort(this.dnas[i]);
        }
    }
}
