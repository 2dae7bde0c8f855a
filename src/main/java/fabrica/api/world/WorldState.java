/*
 * Sends the world's weather, temperature, danger level, wave count and wave reward, with read
 * accepting several older layouts chosen by the version number.
 */
package fabrica.api.world;

import fabrica.api.currency.Reward;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class WorldState extends Message {
    public byte weather;
    public byte temperature;
    public byte dangerLevel;
    public int waveCount;
    public Reward waveReward = new Reward();

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        this.weather = in.readByte();
        this.temperature = in.readByte();
        this.dangerLevel = in.readByte();
        this.waveCount = in.readInt();
        // Example: version 20 stops after waveCount; 21 skips one int; 22 skips a boolean and an
        // int; 23 and above fill waveReward.
        if (version > 20) {
            // Older versions carry wave reward fields that are skipped.
            if (version <= 21) {
                in.readInt();
            } else if (version <= 22) {
                in.readBoolean();
                in.readInt();
            } else {
                this.waveReward.read(in, version);
            }
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(this.weather);
        out.writeByte(this.temperature);
        out.writeByte(this.dangerLevel);
        out.writeInt(this.waveCount);
        // Always writes the reward, which is the layout read expects only for versions above 22.
        this.waveReward.write(out);
    }
}
