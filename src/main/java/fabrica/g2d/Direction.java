/*
 * The four directions along which content can run.
 */
package fabrica.g2d;

public enum Direction {
    LeftToRight,
    RightToLeft,
    BottomToTop,
    TopToBottom
}
