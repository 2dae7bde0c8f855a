/*
 * Picks one CreditBalanceAPI delegate when constructed and forwards every call to it, so callers
 * use a single type whether credits come from the local mockup or the HTTP client. The choice is
 * fixed for the object's lifetime, and each of the three methods passes all its arguments through
 * unchanged and returns the delegate's response as is.
 */
package fabrica.credit.client;

import fabrica.api.response.APIResponse;
import fabrica.credit.api.CreditBalanceAPI;
import fabrica.credit.api.response.body.QueryCreditResponseBody;
import fabrica.credit.api.response.body.QueryCreditTotalResponseBody;
import fabrica.credit.api.response.body.SynchronizeCreditBatchResponseBody;
import fabrica.credit.client.impl.ClientCreditBalanceAPIImpl;
import fabrica.credit.client.mockup.ClientCreditBalanceAPIMockup;

public class ClientCreditBalanceAPI implements CreditBalanceAPI {

	/**
	 * Set only by the constructor and never null after it; all three methods read it.
	 */
	CreditBalanceAPI creditBalanceAPI = null;

	/**
	 * True selects the mockup backed by local storage, false the implementation that calls the
	 * credit server.
	 */
	public ClientCreditBalanceAPI(boolean clientDebugOnly) {
		if (clientDebugOnly) {
			creditBalanceAPI = new ClientCreditBalanceAPIMockup();
		} else {
			creditBalanceAPI = new ClientCreditBalanceAPIImpl();
		}
	}

	@Override
	public APIResponse<QueryCreditResponseBody> query(String gameKey, String userKey, String currencyKey, String timestamp, String signature) {
		return creditBalanceAPI.query(gameKey, userKey, currencyKey, timestamp, signature);
	}

	@Override
	public APIResponse<SynchronizeCreditBatchResponseBody> synchronizeCreditBatch(String gameKey, String currencyKey,
			String userCreditDeltaBatchJsonStr, String timestamp, String signature) {
		return creditBalanceAPI.synchronizeCreditBatch(gameKey, currencyKey, userCreditDeltaBatchJsonStr, timestamp, signature);
	}

	@Override
	public APIResponse<QueryCreditTotalResponseBody> queryTotal(String gameKey, String userKey, String currencyKey, String timestamp, String signature) {
		return creditBalanceAPI.queryTotal(gameKey, userKey, currencyKey, timestamp, signature);
	}

}
