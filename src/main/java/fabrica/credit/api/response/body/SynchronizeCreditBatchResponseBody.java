package fabrica.credit.api.response.body;

import java.util.ArrayList;
import java.util.List;

/**
 * Balances after a batch sync. The list is created with the body, so an empty answer (the mockup's)
 * still gives an empty list, never null.
 */
public class SynchronizeCreditBatchResponseBody {

	private List<UserCreditBalance> userCreditBalanceBatch = new ArrayList<UserCreditBalance>();

	public void addUserCreditBalance(UserCreditBalance userCreditBalance) {
		userCreditBalanceBatch.add(userCreditBalance);
	}

	public List<UserCreditBalance> getUserCreditBalanceBatch() {
		return userCreditBalanceBatch;
	}

}
