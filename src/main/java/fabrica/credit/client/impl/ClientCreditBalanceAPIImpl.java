/*
 * Implements the credit balance calls over HTTP. Each method puts its arguments into a string map,
 * calls a credit endpoint through ClientAPIProxy, and wraps the returned Reader in an anonymous
 * ClientAPIResponse. That subclass's parseBody turns the JSON reply into the matching body object.
 * The two query methods use GET and read one numeric field, while the batch sync uses POST and
 * maps an array of per-user balances.
 */
package fabrica.credit.client.impl;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIProxy;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.credit.api.CreditBalanceAPI;
import fabrica.credit.api.response.body.QueryCreditResponseBody;
import fabrica.credit.api.response.body.QueryCreditTotalResponseBody;
import fabrica.credit.api.response.body.SynchronizeCreditBatchResponseBody;
import fabrica.credit.api.response.body.UserCreditBalance;

import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;

public class ClientCreditBalanceAPIImpl implements CreditBalanceAPI {

	@Override
	public APIResponse<QueryCreditResponseBody> query(String gameKey, String userKey, String currencyKey, String timestamp, String signature) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameKey", gameKey);
		params.put("userKey", userKey);
		params.put("currencyKey", currencyKey);
		params.put("timestamp", timestamp);
		params.put("signature", signature);

		Reader reader = ClientAPIProxy.callCreditAPI("api/credit/query", params, ClientAPIProxy.HttpMethod.GET);
		return new ClientAPIResponse<QueryCreditResponseBody>(reader) {

			@Override
			public QueryCreditResponseBody parseBody(JsonValue json) {
				QueryCreditResponseBody responseBody = new QueryCreditResponseBody();
				// The value is read as a string and then parsed, so "1500" becomes 1500L. No
				// default is given, and text that is not a whole number makes Long.valueOf throw
				// NumberFormatException.
				responseBody.setCreditBalance(Long.valueOf(json.getString("creditBalance")));
				return responseBody;
			}

		};
	}

	@Override
	public APIResponse<SynchronizeCreditBatchResponseBody> synchronizeCreditBatch(String gameKey, String currencyKey, String userCreditDeltaBatchJsonStr, String timestamp,
			String signature) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameKey", gameKey);
		params.put("currencyKey", currencyKey);
		// The batch arrives from the caller as JSON text and is sent as one parameter without
		// being parsed here.
		params.put("userCreditDeltaBatch", userCreditDeltaBatchJsonStr);
		params.put("timestamp", timestamp);
		params.put("signature", signature);

		Reader reader = ClientAPIProxy.callCreditAPI("api/credit/synchronizeBatch", params, ClientAPIProxy.HttpMethod.POST);
		return new ClientAPIResponse<SynchronizeCreditBatchResponseBody>(reader) {

			@Override
			public SynchronizeCreditBatchResponseBody parseBody(JsonValue json) {
				SynchronizeCreditBatchResponseBody responseBody = new SynchronizeCreditBatchResponseBody();
				JsonValue userCreditBalanceJsonArray = json.get("userCreditBalanceBatch");
				// A reply without the array yields an empty body rather than an error.
				if (userCreditBalanceJsonArray != null) {
					for (Iterator<JsonValue> iterator = userCreditBalanceJsonArray.iterator(); iterator.hasNext();) {
						JsonValue userCreditBalanceJson = iterator.next();

						// Missing fields fall back to defaults, so an entry lacking all three
						// becomes isValid false, userKey null and balance 0 instead of failing the
						// whole batch.
						boolean isValid = userCreditBalanceJson.getBoolean("isValid", false);
						String userKey = userCreditBalanceJson.getString("userKey", null);
						long creditBalance = userCreditBalanceJson.getLong("creditBalance", 0);

						UserCreditBalance userCreditBalance = new UserCreditBalance();
						userCreditBalance.setIsValid(isValid);
						userCreditBalance.setUserKey(userKey);
						userCreditBalance.setCreditBalance(creditBalance);

						// Entries are passed on in the order the array lists them.
						responseBody.addUserCreditBalance(userCreditBalance);
					}
				}
				return responseBody;
			}

		};
	}

	@Override
	public APIResponse<QueryCreditTotalResponseBody> queryTotal(String gameKey, String userKey, String currencyKey, String timestamp, String signature) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameKey", gameKey);
		params.put("userKey", userKey);
		params.put("currencyKey", currencyKey);
		params.put("timestamp", timestamp);
		params.put("signature", signature);

		Reader reader = ClientAPIProxy.callCreditAPI("api/credit/queryTotal", params, ClientAPIProxy.HttpMethod.GET);
		return new ClientAPIResponse<QueryCreditTotalResponseBody>(reader) {

			@Override
			public QueryCreditTotalResponseBody parseBody(JsonValue json) {
				QueryCreditTotalResponseBody responseBody = new QueryCreditTotalResponseBody();
				// This is parsed the same way as the single balance: "3200" becomes 3200L, and
				// non-numeric text throws.
				responseBody.setTotalCreditBalance(Long.valueOf(json.getString("totalCreditBalance")));
				return responseBody;
			}

		};
	}

}
