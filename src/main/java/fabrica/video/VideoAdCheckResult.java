/*
 * Holds whether a video ad can play and its reward, defaulting to not ready and zero.
 */
package fabrica.video;

public class VideoAdCheckResult {
    public boolean isReady;
    public int rewardAmount;

    public VideoAdCheckResult() {
        isReady = false;
        rewardAmount = 0;
    }
}
