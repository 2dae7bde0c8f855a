/*
 * Turns the screen size into a UI scale, relative to an 850-unit short side, plus an inverse for
 * converting back. resize multiplies that base scale by a user factor.
 */
package fabrica.g2d;

public class Resolution {
    public final float scaleReference;
    public final float textureScale;
    public float scale;
    public float invScale;

    public Resolution(int screenWidth, int screenHeight, float textureScale) {
        // For example, 1280x720 gives 720/850 ≈ 0.847.
        scaleReference = (float) Math.min(screenWidth, screenHeight) / 850f;

        this.textureScale = textureScale;
        scale = scaleReference;
        invScale = 1f / this.scale;
    }

    /**
     * Scales by textureScale only, ignoring scale, and truncates toward zero.
     */
    public int scl(float v) {
        return (int) (v * textureScale);
    }

    public void resize(float scaleFactor) {
        scale = scaleReference * scaleFactor;
        invScale = 1f / this.scale;
    }
}
