/*
 * Defines the per-currency store of pending credit changes that CreditManager adds to, reads and
 * clears; each user key maps to a UserCreditDelta holding separate earned and spent totals, so a
 * current balance is the server value plus earned minus spent.
 */
package fabrica.game.credit;

import fabrica.credit.api.response.body.UserCreditDelta;
import fabrica.game.exception.InvalidCreditDeltaAmountException;
import fabrica.game.exception.NullUserKeyException;

import java.util.Map;
import java.util.Set;

public interface CreditDeltaCache {

	public enum DeltaType {
		Spending,
		Earning
	}

	boolean isEmpty();
	Set<Map.Entry<String, UserCreditDelta>> getEntrySet();
	void updateDeltaEarning(String userKey, long amount)
			throws InvalidCreditDeltaAmountException, NullUserKeyException;
	void updateDeltaSpending(String userKey, long amount)
			throws InvalidCreditDeltaAmountException, NullUserKeyException;
	boolean hasUser(String userKey);
	void clearUser(String userKey);
	void addUserIfNotIncludedYet(String userKey);
	UserCreditDelta getCreditDeltaForUser(String userKey);

}
