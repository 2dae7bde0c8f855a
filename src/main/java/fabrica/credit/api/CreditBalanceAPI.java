package fabrica.credit.api;

import fabrica.api.response.APIResponse;
import fabrica.credit.api.response.body.QueryCreditResponseBody;
import fabrica.credit.api.response.body.QueryCreditTotalResponseBody;
import fabrica.credit.api.response.body.SynchronizeCreditBatchResponseBody;

/**
 * All three calls take the same apiKey, userId, sessionId, timestamp and sign set, and return the
 * call-specific body wrapped in APIResponse.
 */
public interface CreditBalanceAPI
{
	public APIResponse<QueryCreditResponseBody> query(String apiKey, String userId,
			String sessionId, String timestamp, String sign);
	
	public APIResponse<QueryCreditTotalResponseBody> queryTotal(String apiKey, String userId,
			String sessionId, String timestamp, String sign);
	
	public APIResponse<SynchronizeCreditBatchResponseBody> synchronizeCreditBatch(String apiKey,
			String userId, String sessionId, String timestamp,
			String sign);
}
