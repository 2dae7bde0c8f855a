package fabrica.credit.client;

import fabrica.api.response.APIResponse;
import fabrica.credit.api.BillingCallbackAPI;
import fabrica.credit.client.impl.ClientBillingCallbackAPIImpl;
import fabrica.credit.client.mockup.ClientBillingCallbackAPIMockup;

/**
 * Picks one backend at construction and forwards every call to it unchanged, like
 * ClientCreditBalanceAPI.
 */
public class ClientBillingCallbackAPI implements BillingCallbackAPI {

	BillingCallbackAPI billingCallbackAPI = null;

	/**
	 * When clientDebugOnly is true, calls go to the local mockup and no network request is made.
	 */
	public ClientBillingCallbackAPI(boolean clientDebugOnly) {
		if (clientDebugOnly) {
			billingCallbackAPI = new ClientBillingCallbackAPIMockup();
		} else {
			billingCallbackAPI = new ClientBillingCallbackAPIImpl();
		}
	}

	@Override
	public APIResponse<Void> consumeCreditsFromGooglePlay(String gameUserCurrencyKeyTuple, String productId, String purchaseToken) {
		return billingCallbackAPI.consumeCreditsFromGooglePlay(gameUserCurrencyKeyTuple, productId, purchaseToken);
	}

	@Override
	public APIResponse<Void> consumeCreditsFromChartboost(String gameUserCurrencyKeyTuple, int rewardAmount, String timestamp, String verifier) {
		return billingCallbackAPI.consumeCreditsFromChartboost(gameUserCurrencyKeyTuple, rewardAmount, timestamp, verifier);
	}

}
