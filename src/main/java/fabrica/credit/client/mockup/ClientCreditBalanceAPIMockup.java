/*
 * Stands in for the credit balance calls without contacting a server, answering from local storage
 * or with empty bodies. Every method builds a ClientAPIResponse with no Reader and supplies its
 * body from parseBody, which ignores the json argument.
 */
package fabrica.credit.client.mockup;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.credit.api.CreditBalanceAPI;
import fabrica.credit.api.response.body.QueryCreditResponseBody;
import fabrica.credit.api.response.body.QueryCreditTotalResponseBody;
import fabrica.credit.api.response.body.SynchronizeCreditBatchResponseBody;
import fabrica.utils.LocalCreditStorage;

public class ClientCreditBalanceAPIMockup implements CreditBalanceAPI {

	@Override
	public APIResponse<QueryCreditResponseBody> query(String gameKey, String userKey, String currencyKey, String timestamp, String signature) {
		// The balance is read once when query is called, keyed only by currencyKey, and captured
		// as final for the anonymous class; the game key, user key, timestamp and signature are
		// ignored.
		final long creditAmount = LocalCreditStorage.queryCredit(currencyKey);
		return new ClientAPIResponse<QueryCreditResponseBody>() {

			@Override
			public QueryCreditResponseBody parseBody(JsonValue json) {
				QueryCreditResponseBody responseBody = new QueryCreditResponseBody();
				responseBody.setCreditBalance(creditAmount);
				return responseBody;
			}

		};
	}

	@Override
	public APIResponse<SynchronizeCreditBatchResponseBody> synchronizeCreditBatch(String gameKey, String currencyKey, String userCreditDeltaBatchJsonStr, String timestamp,
			String signature) {
		return new ClientAPIResponse<SynchronizeCreditBatchResponseBody>() {

			@Override
			public SynchronizeCreditBatchResponseBody parseBody(JsonValue json) {
				// The deltas are not applied anywhere, and the reply carries an empty body.
				SynchronizeCreditBatchResponseBody responseBody = new SynchronizeCreditBatchResponseBody();
				return responseBody;
			}

		};
	}

	@Override
	public APIResponse<QueryCreditTotalResponseBody> queryTotal(String gameKey, String userKey, String currencyKey, String timestamp, String signature) {
		return new ClientAPIResponse<QueryCreditTotalResponseBody>() {

			@Override
			public QueryCreditTotalResponseBody parseBody(JsonValue json) {
				// The total is never set, so it reports the long default of 0.
				QueryCreditTotalResponseBody responseBody = new QueryCreditTotalResponseBody();
				return responseBody;
			}

		};
	}

}
