/*
 * Places a control along one axis with an alignment and an offset, defaulting to LEFT with a 0
 * offset. The helper methods only pair a value with an alignment code.
 */
package fabrica.g2d;

public class Position {
    /**
     * LEFT and BOTTOM share 0, so the code's meaning depends on which axis the Position is used
     * for.
     */
    public static final byte LEFT = 0, BOTTOM = 0, TOP = 1, RIGHT = 2, CENTER = 3;

    public byte align;
    public float value;

    public Position() {
        align = LEFT;
        value = 0f;
    }

    public void set(float value, byte align) {
        this.align = align;
        this.value = value;
    }

    public void center() {
        align = CENTER;
        value = 0;
    }

    public void top(float value) {
        set(value, TOP);
    }

    public void bottom(float value) {
        set(value, BOTTOM);
    }

    public void left(float value) {
        set(value, LEFT);
    }

    public void right(float value) {
        set(value, RIGHT);
    }

    /**
     * The position is set just past the relative control's far edge. For example, with y 100,
     * height 40 and margin 10, the value becomes 150, aligned TOP.
     */
    public void top(UIControl relative, float marginValue) {
        set(relative.y.value + relative.height.value + marginValue, TOP);
    }
}
