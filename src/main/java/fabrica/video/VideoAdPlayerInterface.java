/*
 * Operations a video ad player provides to VideoAdManager: an id update keyed by reward currency,
 * a readiness check, playback and lifecycle hooks.
 */
package fabrica.video;

import fabrica.credit.constants.CreditEnums;

public interface VideoAdPlayerInterface {
    public boolean updateCustomId(CreditEnums.CurrencyType rewardCurrencyType);
    public VideoAdCheckResult isReady();
    public boolean play();
    public void onPause();
    public void onResume();
}
