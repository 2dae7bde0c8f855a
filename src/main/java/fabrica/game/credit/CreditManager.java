/*
 * Tracks credit changes made on this server per user and currency and pushes them to the credit
 * server in batches. The constructor picks the cache pair by serverConfiguration:
 * PersistentCreditDeltaCache for TutorialServerConfiguration or when mockCreditApi is set;
 * otherwise InMemoryCreditDeltaCache plus a background thread that syncs both currencies every
 * minute on GameServerConfiguration; any other configuration leaves both caches null. earn and
 * spend add to a cache, queryAndUpdateCreditBalanceForCurrency adds pending deltas to the server
 * balance, and synchronizeCreditBatch sends a cache, clears each user the server accepts and
 * writes the returned balance into that user's session. Cache updates, batch syncs and the delta
 * read in the balance query all lock on this instance, so they do not interleave.
 */
package fabrica.game.credit;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import fabrica.api.response.APIResponse;
import fabrica.credit.api.response.body.QueryCreditResponseBody;
import fabrica.credit.api.response.body.QueryCreditTotalResponseBody;
import fabrica.credit.api.response.body.SynchronizeCreditBatchResponseBody;
import fabrica.credit.api.response.body.UserCreditBalance;
import fabrica.credit.api.response.body.UserCreditDelta;
import fabrica.credit.client.ClientCreditBalanceAPI;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.exception.CreditQueryException;
import fabrica.game.exception.InvalidCreditDeltaAmountException;
import fabrica.game.exception.NullUserKeyException;
import fabrica.game.session.Session;
import fabrica.utils.CreditUtils;
import fabrica.utils.DateTimeUtils;
import fabrica.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CreditManager is a singleton that keeps track of recently changed userKey's
 * for user credit changes, to perform a batch sync with the credit server.
 * 
 */
public class CreditManager {

	/**
	 * Single shared instance, created lazily by get().
	 */
	private static CreditManager instance;
	/**
	 * Set only on GameServerConfiguration; stopBatchSynchronization interrupts it and drops the
	 * reference.
	 */
	private Thread syncThread;

	/**
	 * One cache per currency; both stay null unless the constructor matches one of its two
	 * branches, which is why hasDeltaChanges checks for null.
	 */
	private CreditDeltaCache gameCreditDeltaCache = null;
	private CreditDeltaCache premiumCreditDeltaCache = null;

	/**
	 * Loop flag for the sync thread; once cleared, the loop exits after its current pass and runs
	 * one last sync of both currencies.
	 */
	private boolean doBatchSynchronization = false;

	private CreditManager() {
		// The tutorial or mock check comes first, so with mockCreditApi set even a game server
		// gets persistent caches and no sync thread.
		if (S.serverConfiguration == ServerConfiguration.TutorialServerConfiguration || S.mockCreditApi) {
			gameCreditDeltaCache = new PersistentCreditDeltaCache(S.gameCurrencyKey);
			premiumCreditDeltaCache = new PersistentCreditDeltaCache(S.premiumCurrencyKey);
		} else if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {
			gameCreditDeltaCache = new InMemoryCreditDeltaCache();
			premiumCreditDeltaCache = new InMemoryCreditDeltaCache();
			startPeriodicalBatchSynchronization();
		}
	}
	
	/**
	 * The first call runs the constructor, which fixes the cache type and may start the sync
	 * thread; later calls return that same instance.
	 */
	public static CreditManager get() {
		if (instance == null)
			instance = new CreditManager();
		return instance;
	}

	/**
	 * Returns whether there are pending credit deltas for the user in the given currency.
	 */
	public boolean hasDeltaChanges(String userKey, CreditEnums.CurrencyType currencyType) {
		// Any currency other than GameCurrency maps to the premium cache.
		CreditDeltaCache deltaCache = currencyType == CreditEnums.CurrencyType.GameCurrency ?
				gameCreditDeltaCache :
				premiumCreditDeltaCache;

		// True also for a user whose entry holds zero deltas, such as one added by refresh.
		return deltaCache == null ? false : deltaCache.hasUser(userKey);
	}

	/**
	 * Queries the total credit balance of the user from the credit server.
	 *
	 * @return total credit balance
	 */
	public long queryTotalSpent(String userKey, CreditEnums.CurrencyType currencyType) throws CreditQueryException {

		// The signature covers game key, user key, currency key and the current epoch-second
		// timestamp with the game secret; the same timestamp goes with the request.
		final String gameKey = S.creditServerGameKey;
		final String gameSecret = S.creditServerGameSecret;
		final String currencyKey = currencyType == CreditEnums.CurrencyType.GameCurrency ?
				S.gameCurrencyKey :
				S.premiumCurrencyKey;
		final String timestamp = DateTimeUtils.getNumSecondsSinceEpochString();
		final String signature = CreditUtils.generateSignature(
				gameKey, userKey, currencyKey, gameSecret, timestamp);
		ClientCreditBalanceAPI api = new ClientCreditBalanceAPI(S.mockCreditApi);
		APIResponse<QueryCreditTotalResponseBody> response = api.queryTotal(
				gameKey, userKey, currencyKey, timestamp, signature);
		// Any non-OK status throws; unlike queryAndUpdateCreditBalanceForCurrency, no pending
		// deltas are applied to the returned total.
		if (response.getStatus() != APIResponse.Status.OK) {
			throw new CreditQueryException("Credit total query failed!");
		}
		QueryCreditTotalResponseBody responseBody = response.getBody();
		long creditTotal = responseBody.getTotalCreditBalance();

		return creditTotal;
	}


	/**
	 * Queries the credit server for the user credit balance and applies
	 * any pending credit deltas of the user.
	 * 
	 * @return user credit balance
	 * @throws CreditQueryException if the query fails
	 */
	public long queryAndUpdateCreditBalanceForCurrency(String userKey, CreditEnums.CurrencyType currencyType) throws CreditQueryException {
		final String gameKey = S.creditServerGameKey;
		final String gameSecret = S.creditServerGameSecret;
		final String currencyKey = currencyType == CreditEnums.CurrencyType.GameCurrency ?
				S.gameCurrencyKey :
				S.premiumCurrencyKey;
		final String timestamp = DateTimeUtils.getNumSecondsSinceEpochString();
		final String signature = CreditUtils.generateSignature(
				gameKey, userKey, currencyKey, gameSecret, timestamp);

		// Query and get current user credit from server
		ClientCreditBalanceAPI api = new ClientCreditBalanceAPI(S.mockCreditApi);

		APIResponse<QueryCreditResponseBody> response = api.query(
				gameKey, userKey, currencyKey, timestamp, signature);

		// A failed query throws before the cache is touched, so no local delta is read or changed.
		if (response.getStatus() != APIResponse.Status.OK) {
			throw new CreditQueryException("Credit query failed!");
		}

		QueryCreditResponseBody responseBody = response.getBody();
		long creditBalance = responseBody.getCreditBalance();

		// The network call runs outside the lock; only the delta read is locked, so a concurrent
		// sync, earn or spend cannot change the entry mid-read. Example: server balance 100 with
		// pending earned 30 and spent 10 returns 120.
		synchronized (this) {
			if (hasDeltaChanges(userKey, currencyType)) {
				// If the user has delta changes, add up their credit and
				// return modified user credit balance
				CreditDeltaCache cache = getCreditDeltaCache(currencyType);
				UserCreditDelta creditDelta = cache.getCreditDeltaForUser(userKey);

				creditBalance += creditDelta.getEarnedCreditDelta();
				creditBalance -= creditDelta.getSpentCreditDelta();
			}
		}

		return creditBalance;
	}

	/**
	 * Updates the delta credits for this particular user.
	 * 
	 * @throws InvalidCreditDeltaAmountException 
	 * @throws NullUserKeyException 
	 */
	public synchronized void earn(String userKey, long amount, CreditEnums.CurrencyType currencyType)
			throws InvalidCreditDeltaAmountException, NullUserKeyException {
		// Null-key and non-positive-amount checks are left to the cache; with the in-memory cache,
		// two earn calls of 5 leave an earned delta of 10 until a successful sync clears it.
		CreditDeltaCache cache = getCreditDeltaCache(currencyType);
		cache.updateDeltaEarning(userKey, amount);
	}
	
	/**
	 * Updates the delta credits for this particular user.
	 * 
	 * @throws InvalidCreditDeltaAmountException 
	 * @throws NullUserKeyException 
	 */
	public synchronized void spend(String userKey, long amount, CreditEnums.CurrencyType currencyType)
			throws InvalidCreditDeltaAmountException, NullUserKeyException {
		// Spent amounts accumulate separately from earned ones and are subtracted only when a
		// balance is computed.
		CreditDeltaCache cache = getCreditDeltaCache(currencyType);
		cache.updateDeltaSpending(userKey, amount);
	}

	public synchronized void refresh(String userKey, CreditEnums.CurrencyType currencyType)
			throws InvalidCreditDeltaAmountException, NullUserKeyException {
		// Only on a game server: adds an empty entry so the user's key goes into the next batch
		// and its signature even without local changes.
		if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {
			log("synchronizeCreditBatch: refresh credit delta cache for userKey " + userKey, true);
			CreditDeltaCache cache = getCreditDeltaCache(currencyType);
			cache.addUserIfNotIncludedYet(userKey);
		}
	}


	/**
	 * Sends the recently updated changes in user credit to the server.
	 */
	public synchronized void synchronizeCreditBatch(CreditEnums.CurrencyType currencyType, boolean verbose) {
		// Outside GameServerConfiguration the call does nothing.
		if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {

			log("synchronizeCreditBatch: synchronize credit batch...", verbose);

			CreditDeltaCache creditDeltaCache = getCreditDeltaCache(currencyType);

			// json string of the userCreditDeltaBatch list
			String userCreditDeltaBatchJsonStr = convertCreditDeltaBatchToString(creditDeltaCache);

			// generate request header
			String currencyKey = currencyType == CreditEnums.CurrencyType.GameCurrency ?
					S.gameCurrencyKey :
					S.premiumCurrencyKey;
			final String timestamp = DateTimeUtils.getNumSecondsSinceEpochString();
			// The signature uses a mingle of all batched user keys in place of a single user key.
			String signature = generateSignature(creditDeltaCache, currencyType, timestamp);

			// API call...
			ClientCreditBalanceAPI api = new ClientCreditBalanceAPI(S.mockCreditApi);

			APIResponse<SynchronizeCreditBatchResponseBody> response =
					api.synchronizeCreditBatch(S.creditServerGameKey,
							currencyKey, userCreditDeltaBatchJsonStr, timestamp, signature);
			
			log("synchronizeCreditBatch: Requst.userCreditDeltaBatchJsonStr = " +
					userCreditDeltaBatchJsonStr, verbose);
			log("synchronizeCreditBatch: Response = " +
					response, verbose);

			// On a non-OK status nothing is cleared, so the deltas stay and are sent again on the
			// next pass.
			if (response.getStatus() == APIResponse.Status.OK) {
				SynchronizeCreditBatchResponseBody responseBody = response.getBody();
				List<UserCreditBalance> userCreditBalanceBatch =
						responseBody.getUserCreditBalanceBatch();

				Json json = new Json();
				log("synchronizeCreditBatch: userCreditBalanceBatch = " +
						json.toJson(userCreditBalanceBatch).toString(), verbose);

				for (UserCreditBalance userCreditBalance : userCreditBalanceBatch) {

					log("synchronizeCreditBatch: userCreditBalance = " +
							json.toJson(userCreditBalance).toString(), verbose);

					// Entries the server marks invalid keep their delta in the cache for a later
					// pass.
					if (userCreditBalance.getIsValid()) {
						String userKey = userCreditBalance.getUserKey();
						long updatedBalance = userCreditBalance.getCreditBalance();

						// since we had a successful sync with a server, clear the user cache
						creditDeltaCache.clearUser(userKey);
						log("synchronizeCreditBatch: updatedBalance = " +
								updatedBalance, verbose);

						// Users without a session still have their delta cleared; only the session
						// update is skipped.
						Session session = S.server.findSessionByUserKey(userKey);

						if (session != null) {
							log("synchronizeCreditBatch: session found, updating user credit...", verbose);
							session.getState().credits.updateCredits(updatedBalance, currencyType);
						}
					}
				}
			}
		}
	}

	/**
	 * Clearing the flag before interrupting makes the thread treat the interrupt as a stop, not an
	 * error; it then runs a final sync of both currencies. This method does not wait for that sync
	 * to finish.
	 */
	public void stopBatchSynchronization() {
		doBatchSynchronization = false;
		if (syncThread != null) {
			syncThread.interrupt();
			syncThread = null;
		}
	}

	private void startPeriodicalBatchSynchronization() {
		// Guards against a second thread; the constructor is the only caller.
		if (syncThread != null) {
			Log.e("CreditManager batch sync already started!");
			return;
		}

		doBatchSynchronization = true;

		syncThread = new Thread() {
			@Override
			public void run() {
				// Each pass syncs game currency, then premium currency, then sleeps 60000 ms, one
				// minute.
				while (doBatchSynchronization) {
					synchronizeCreditBatch(CreditEnums.CurrencyType.GameCurrency, false);
					synchronizeCreditBatch(CreditEnums.CurrencyType.PremiumCurrency, false);
					try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						// Expected when the synchronization is stopped; only logged otherwise
						if (doBatchSynchronization) {
							Log.e("CreditManager batch sync interrupted", e);
						}
					}
				}

				Log.i("Credit Manager synchronizing and stoping...");
				// Final flush so deltas made since the last pass are sent before the thread ends.
				synchronizeCreditBatch(CreditEnums.CurrencyType.GameCurrency, false);
				synchronizeCreditBatch(CreditEnums.CurrencyType.PremiumCurrency, false);
				Log.i("Credit Manager synchronized stopped.");
			}
		};

		syncThread.start();
	}

	/**
	 * Collects the userKey stored inside each delta, in entry-set iteration order, and folds the
	 * list into one mingle string that takes the user key's place in the usual signature.
	 */
	private String generateSignature(CreditDeltaCache creditDeltaCache, CreditEnums.CurrencyType currencyType, String timestamp) {
		Set<Map.Entry<String, UserCreditDelta>> entries = creditDeltaCache.getEntrySet();

		// generate user key mingle for request header
		ArrayList<String> userKeyList = new ArrayList<String>();
		for (Iterator<?> iterator = entries.iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, UserCreditDelta> entry =
					(Map.Entry<String, UserCreditDelta>) iterator.next();
			String userKey = entry.getValue().getUserKey();
			userKeyList.add(userKey);
		}
		String userKeyMingle = CreditUtils.generateUserKeyMingle(userKeyList);

		// generate request signature
		String currencyKey = currencyType == CreditEnums.CurrencyType.GameCurrency ?
				S.gameCurrencyKey :
				S.premiumCurrencyKey;
		String signature = CreditUtils.generateSignature(S.creditServerGameKey,
				userKeyMingle, currencyKey,
				S.creditServerGameSecret, timestamp);

		return signature;
	}

	/**
	 * Serializes only the delta values, not the map keys, as a JSON array in libGDX's javascript
	 * output type, which quotes names only where needed.
	 */
	private String convertCreditDeltaBatchToString(CreditDeltaCache creditDeltaCache) {
		Set<Map.Entry<String, UserCreditDelta>> entries = creditDeltaCache.getEntrySet();
		ArrayList<UserCreditDelta> userCreditDeltaList = new ArrayList<UserCreditDelta>();

		for (Iterator<?> iterator = entries.iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, UserCreditDelta> entry =
					(Map.Entry<String, UserCreditDelta>) iterator.next();
			UserCreditDelta userCreditDelta = entry.getValue();
			userCreditDeltaList.add(userCreditDelta);
		}

		Json json = new Json(JsonWriter.OutputType.javascript);
		String userCreditDeltaBatchJsonStr = json.toJson(userCreditDeltaList).toString();

		return userCreditDeltaBatchJsonStr;
	}

	/**
	 * Any currency other than GameCurrency returns the premium cache; the result is null if the
	 * constructor set no caches.
	 */
	private CreditDeltaCache getCreditDeltaCache(CreditEnums.CurrencyType currencyType) {
		CreditDeltaCache cache = currencyType == CreditEnums.CurrencyType.GameCurrency ?
				gameCreditDeltaCache :
				premiumCreditDeltaCache;
		return cache;
	}

	/**
	 * Callers pass their verbose flag; the periodic passes pass false, so only purchase-triggered
	 * syncs log.
	 */
	private void log(String message, boolean print) {
		if (print)
			Log.i(message);
	}

}
