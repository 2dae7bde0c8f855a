/*
 * Applies each credit change straight to LocalCreditStorage under one currency key instead of
 * keeping pending deltas. The user key is ignored: every update reads the stored amount, adds or
 * subtracts, and writes it back. The query methods report an empty cache with no users, so
 * CreditManager has no deltas to add to a balance and none to batch.
 */
package fabrica.game.credit;

import fabrica.credit.api.response.body.UserCreditDelta;
import fabrica.game.exception.InvalidCreditDeltaAmountException;
import fabrica.game.exception.NullUserKeyException;
import fabrica.utils.LocalCreditStorage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A persistent implementation of CreditDeltaCache.
 * 
 * Credit values stay persistent in the local credit storage.
 * 
 */
public class PersistentCreditDeltaCache implements CreditDeltaCache {
	
	private String currencyKey;
	
	public PersistentCreditDeltaCache(String currencyKey) {
		this.currencyKey = currencyKey;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public Set<Map.Entry<String, UserCreditDelta>> getEntrySet() {
		return new HashSet<Map.Entry<String, UserCreditDelta>>();
	}

	@Override
	public void updateDeltaEarning(String userKey, long amount)
			throws InvalidCreditDeltaAmountException,
			NullUserKeyException {
		
		// Neither the amount nor the key is checked here; with 50 stored, spending 70 stores -20.
		long creditAmount = LocalCreditStorage.queryCredit(currencyKey);
		creditAmount += amount;
		
		LocalCreditStorage.setCredit(currencyKey, creditAmount);
	}

	@Override
	public void updateDeltaSpending(String userKey, long amount)
			throws InvalidCreditDeltaAmountException, NullUserKeyException {
		
		long creditAmount = LocalCreditStorage.queryCredit(currencyKey);
		creditAmount -= amount;
		
		LocalCreditStorage.setCredit(currencyKey, creditAmount);
	}

	@Override
	public boolean hasUser(String userKey) {
		return false;
	}

	@Override
	public void clearUser(String userKey) {
		// noop
	}

	@Override
	public void addUserIfNotIncludedYet(String userKey) {
		// noop
	}

	@Override
	public UserCreditDelta getCreditDeltaForUser(String userKey) {
		// Returns a fresh empty delta rather than null, so callers read zero earned and spent.
		return new UserCreditDelta(userKey);
	}
}
