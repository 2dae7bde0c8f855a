package fabrica.credit.api;

import fabrica.api.response.APIResponse;
import fabrica.credit.api.response.body.QueryCreditResponseBody;
import fabrica.credit.api.response.body.QueryCreditTotalResponseBody;
import fabrica.credit.api.response.body.SynchronizeCreditBatchResponseBody;

/**
 * query and queryTotal take the same gameKey, userKey, currencyKey, timestamp and signature set,
 * synchronizeCreditBatch takes gameKey, currencyKey, userCreditDeltaBatchJsonStr, timestamp and
 * signature, and all three return the call-specific body wrapped in APIResponse.
 */
public interface CreditBalanceAPI
{
	public APIResponse<QueryCreditResponseBody> query(String gameKey, String userKey,
			String currencyKey, String timestamp, String signature);
	
	public APIResponse<QueryCreditTotalResponseBody> queryTotal(String gameKey, String userKey,
			String currencyKey, String timestamp, String signature);
	
	public APIResponse<SynchronizeCreditBatchResponseBody> synchronizeCreditBatch(String gameKey,
			String currencyKey, String userCreditDeltaBatchJsonStr, String timestamp,
			String signature);
}
