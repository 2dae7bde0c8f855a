/*
 * Size along one axis as a value plus a unit, either pixels or a fraction. A new instance defaults
 * to 1 in PERCENT, which means full size.
 */
package fabrica.g2d;

public class Dimension {
    public static final byte PIXEL = 0;
    public static final byte PERCENT = 1;

    public byte unit;
    public float value;

    public Dimension() {
        unit = PERCENT;
        value = 1f;
    }

    public void set(float value, byte unit) {
        this.unit = unit;
        this.value = value;
    }

    /**
     * A bare value is taken as pixels. For example, set(50) gives 50 pixels, not 50 percent.
     */
    public void set(float value) {
        this.unit = PIXEL;
        this.value = value;
    }

    /**
     * Set to percentage max.
     */
    public void fill() {
        set(1, PERCENT);
    }
}
