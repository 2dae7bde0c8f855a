/*
 * Keeps pending credit deltas in a HashMap keyed by user key, one UserCreditDelta per user with
 * separately accumulated earned and spent totals. Both update methods go through
 * updateCreditDelta, which validates input and creates the entry on first use. The map has no
 * locking of its own; CreditManager calls it under its lock.
 */
package fabrica.game.credit;

import fabrica.credit.api.response.body.UserCreditDelta;
import fabrica.game.exception.InvalidCreditDeltaAmountException;
import fabrica.game.exception.NullUserKeyException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InMemoryCreditDeltaCache implements CreditDeltaCache {
	
	private final HashMap<String, UserCreditDelta> userCreditDeltaCache;
	
	public InMemoryCreditDeltaCache() {
		userCreditDeltaCache = new HashMap<String, UserCreditDelta>();
	}

	@Override
	public boolean isEmpty() {
		return userCreditDeltaCache.isEmpty();
	}

	@Override
	public Set<Map.Entry<String, UserCreditDelta>> getEntrySet() {
		// Returns the map's live view, so entries removed by clearUser disappear from it.
		return userCreditDeltaCache.entrySet();
	}

	@Override
	public void updateDeltaEarning(String userKey, long amount)
			throws InvalidCreditDeltaAmountException,
			NullUserKeyException {
		updateCreditDelta(userKey, amount, DeltaType.Earning);
	}

	@Override
	public void updateDeltaSpending(String userKey, long amount)
			throws InvalidCreditDeltaAmountException, NullUserKeyException {
		updateCreditDelta(userKey, amount, DeltaType.Spending);
	}

	@Override
	public boolean hasUser(String userKey) {
		return userCreditDeltaCache.containsKey(userKey);
	}

	@Override
	public void clearUser(String userKey) {
		// Removing an absent user does nothing.
		if (userCreditDeltaCache.containsKey(userKey)) {
			userCreditDeltaCache.remove(userKey);
		}
	}

	@Override
	public void addUserIfNotIncludedYet(String userKey) {
		if (!(userCreditDeltaCache.containsKey(userKey))) {
			// An existing entry and its deltas are left unchanged.
			userCreditDeltaCache.put(userKey, new UserCreditDelta(userKey));
		}
	}

	private void updateCreditDelta(String userKey, long amount, DeltaType deltaType)
			throws InvalidCreditDeltaAmountException, NullUserKeyException {

		// Sanity checks
		if (userKey == null)
			throw new NullUserKeyException("Null userKey!");

		// Zero and negative amounts are rejected, so direction comes from DeltaType, not the sign;
		// spending with amount -5 throws.
		if (amount <= 0)
			throw new InvalidCreditDeltaAmountException(
					"Delta credit amount must be positive: " + amount);

		// add to existing or create user entry
		if (!userCreditDeltaCache.containsKey(userKey)) {
			userCreditDeltaCache.put(userKey, new UserCreditDelta(userKey));
		}

		UserCreditDelta userCreditDelta = userCreditDeltaCache.get(userKey);

		if (deltaType == DeltaType.Earning) {
			long currentAmount = userCreditDelta.getEarnedCreditDelta();
			// Example: earned 20, amount 5 stores 25.
			long updatedAmount = currentAmount + amount;
			userCreditDelta.setEarnedCreditDelta(updatedAmount);
		} else { // deltaType == Spending
			long currentAmount = userCreditDelta.getSpentCreditDelta();
			long updatedAmount = currentAmount += amount;
			userCreditDelta.setSpentCreditDelta(updatedAmount);
		}

		userCreditDeltaCache.put(userKey, userCreditDelta);
	}

	@Override
	public UserCreditDelta getCreditDeltaForUser(String userKey) {
		// Returns null for a user without an entry.
		return userCreditDeltaCache.get(userKey);
	}
}
