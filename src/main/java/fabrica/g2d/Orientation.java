/*
 * The two axes a layout can follow.
 */
package fabrica.g2d;

public enum Orientation {
    Vertical,
    Horizontal;

}
