/*
 * Singleton player that shows no ads: isReady always reports not ready with a reward of 1, play
 * and updateCustomId return true without doing anything, and pause and resume do nothing. get()
 * creates the instance lazily, and the private constructor keeps it the only one.
 */
package fabrica.video;

import fabrica.credit.constants.CreditEnums;

public class VideoAdPlayerDesktop implements VideoAdPlayerInterface {

    private static VideoAdPlayerDesktop instance = null;

    public static VideoAdPlayerDesktop get() {
        if(instance == null) {
            instance = new VideoAdPlayerDesktop();
        }
        return instance;
    }

    @Override
    public boolean updateCustomId(CreditEnums.CurrencyType rewardCurrencyType) {
        return true;
    }

    @Override
    public VideoAdCheckResult isReady() {
        VideoAdCheckResult result = new VideoAdCheckResult();
        result.isReady = false;
        result.rewardAmount = 1;
        return result;
    }

    @Override
    public boolean play() {
        return true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private VideoAdPlayerDesktop() {

    }
}
