/*
 * Stands in for the billing callbacks without any network call. Both methods ignore all their
 * arguments and return a ClientAPIResponse built with no Reader, whose parseBody returns null
 * because the body type is Void.
 */
package fabrica.credit.client.mockup;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.credit.api.BillingCallbackAPI;

public class ClientBillingCallbackAPIMockup implements BillingCallbackAPI {

	@Override
	public APIResponse<Void> consumeCreditsFromGooglePlay(String gameUserCurrencyKeyTuple, String productId, String purchaseToken) {
		return new ClientAPIResponse<Void>() {

			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}

		};
	}

	@Override
	public APIResponse<Void> consumeCreditsFromChartboost(String gameUserCurrencyKeyTuple, int rewardAmount, String timestamp, String verifier) {
		return new ClientAPIResponse<Void>() {

			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}

		};
	}

}
