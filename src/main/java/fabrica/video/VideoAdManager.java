/*
 * Static entry point that forwards each call to the single player set through setVideoAdPlayer.
 * Only onResume tolerates an unset player, so the other calls need setVideoAdPlayer to have run
 * first.
 */
package fabrica.video;

import fabrica.credit.constants.CreditEnums;

public class VideoAdManager {

    private static VideoAdPlayerInterface videoAdPlayer =  null;

    public static void setVideoAdPlayer(VideoAdPlayerInterface vPlayer) {
        videoAdPlayer = vPlayer;
    }

    public static boolean updateCustomId(CreditEnums.CurrencyType rewardCurrencyType) {
            return videoAdPlayer.updateCustomId(rewardCurrencyType);
    }

    public static VideoAdCheckResult isReady() {
        return videoAdPlayer.isReady();
    }

    public static boolean play() {
        return videoAdPlayer.play();
    }

    public static void onResume() {
        if (videoAdPlayer != null) {
            videoAdPlayer.onResume();
        }
    }

    public static void onPause() {
        videoAdPlayer.onPause();
    }
}
