package fabrica.credit.api;

import fabrica.api.response.APIResponse;

/**
 * Asks the credit server to credit a store purchase or a rewarded offer to a
 * game.user.currency key tuple (CreditUtils.assembleGameUserCurrencyKeyTuple).
 */
public interface BillingCallbackAPI
{
	public APIResponse<Void> consumeCreditsFromGooglePlay(String gameUserCurrencyKeyTuple, String productId,
			String purchaseToken);

	public APIResponse<Void> consumeCreditsFromChartboost(String gameUserCurrencyKeyTuple, int rewardAmount,
			String timestamp, String verifier);
}
