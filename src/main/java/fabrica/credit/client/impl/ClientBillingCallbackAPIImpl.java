/*
 * Sends billing callbacks to the credit server through ClientAPIProxy and wraps each reply in a
 * ClientAPIResponse whose body type is Void. Each method packs its arguments into a string map
 * under fixed parameter names, calls one endpoint path, and hands the returned Reader to the
 * response object. The Google Play call uses GET and the Chartboost call uses POST.
 */
package fabrica.credit.client.impl;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIProxy;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.credit.api.BillingCallbackAPI;

import java.io.Reader;
import java.util.HashMap;

public class ClientBillingCallbackAPIImpl implements BillingCallbackAPI {

	@Override
	public APIResponse<Void> consumeCreditsFromGooglePlay(String gameUserCurrencyKeyTuple, String productId, String purchaseToken) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameUserCurrencyKeyTuple", gameUserCurrencyKeyTuple);
		params.put("productId", productId);
		params.put("purchaseToken", purchaseToken);

		Reader reader = ClientAPIProxy.callCreditAPI("api/billing/consume/googlePlay", params, ClientAPIProxy.HttpMethod.GET);
		// The body type is Void, so parseBody returns null and any JSON body content is dropped.
		return new ClientAPIResponse<Void>(reader) {

			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}

		};
	}

	@Override
	public APIResponse<Void> consumeCreditsFromChartboost(String gameUserCurrencyKeyTuple, int rewardAmount, String timestamp, String verifier) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameUserCurrencyKeyTuple", gameUserCurrencyKeyTuple);
		// Parameters travel as strings, so the amount is converted; for example, 25 becomes "25".
		params.put("amount", Integer.toString(rewardAmount));
		params.put("timestamp", timestamp);
		params.put("verifier", verifier);

		Reader reader = ClientAPIProxy.callCreditAPI("api/billing/consume/chartboost", params, ClientAPIProxy.HttpMethod.POST);
		return new ClientAPIResponse<Void>(reader) {

			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}

		};
	}

}
