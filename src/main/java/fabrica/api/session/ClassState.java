/*
 * Stores one level byte per Type and derives stat bonuses from them by raising a level to the
 * power 0.65 and truncating.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class ClassState extends Message {
    public enum Type {
        // Class
        Warrior,
        Shooter,
        Scientist,

        Offensive,
        Defensive,
    }

    public byte[] levels = new byte[Type.values().length];

    protected int calculate(Type type) {
        // A level of 10 gives 10^0.65, about 4.47, truncated to 4; a level of 0 gives 0.
        return (int) Math.pow(levels[type.ordinal()], 0.65);
    }

    public short maxHealthBonus() {
        return (short) calculate(Type.Offensive);
    }

    public short maxEnergyBonus() {
        return (short) calculate(Type.Defensive);
    }

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        if (version >= 34) {
            // One byte per Type, in enum order; before version 34 levels is left unchanged.
            in.read(levels);
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.write(levels);
    }

    public int totalPoints() {
        int sum = 0;
        for (byte level : levels) {
            sum += level;
        }
        return sum;
    }

    public void reset() {
        levels = new byte[Type.values().length];
    }
}
