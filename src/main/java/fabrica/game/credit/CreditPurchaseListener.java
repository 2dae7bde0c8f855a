/*
 * Runs an embedded HTTP server on creditPurchaseCallbackServerPort that receives purchase
 * completion callbacks. serve checks the URI, sanityCheck validates the parameters and signature,
 * and for a valid request the user's session, if one is found, gets a CreditManager refresh, an
 * immediate batch sync and a purchase notification. Valid requests answer OK even when no session
 * exists; all others answer FORBIDDEN with an empty body.
 */
package fabrica.game.credit;

import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.exception.InvalidCreditDeltaAmountException;
import fabrica.game.exception.NullUserKeyException;
import fabrica.game.monitor.NanoHTTPD;
import fabrica.game.session.Session;
import fabrica.utils.CreditUtils;
import fabrica.utils.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Used to handle Credit buy completion callbacks.
 * 
 */
public class CreditPurchaseListener extends NanoHTTPD {

	/**
	 * Listening starts in the constructor; if start throws, the stack trace is printed and
	 * construction still completes.
	 */
	public CreditPurchaseListener() {
		super(S.config.creditPurchaseCallbackServerPort);
		try {
			start();
			Log.i("Credit purchase callback server started.");
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop() {
		super.stop();
		Log.i("Credit purchase callback server stopped.");
	}

	@Override
	public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parms, Map<String, String> files) {

		Response.Status status = Response.Status.FORBIDDEN;

		// Only the path suffix is checked, so any prefix and any HTTP method reach the check.
		if (uri.endsWith("/credit/purchase/callback")) {
			// Check all the parms first. We'll inspect this request and return 200 if we're good
			SanityCheckResult result = sanityCheck(parms);

			if (result.isValid) {
				Log.i("CreditPurchaseCallback: userKey = " +
						result.userKey + ", currencyKey = " +
						result.currencyKey);

				// Update server user credit.
				String userKey = result.userKey;
				Session userSession = S.server.findSessionByUserKey(userKey);

				// fall back to a session found by the public user key
				if (userSession == null) {
					userSession = S.server.findSessionByPublicUserKey(userKey);
				}
				
				// if user session is null, no changes to their credit will be made
				if (userSession != null) {
					Log.i("CreditPurchaseCallback: userSession found");
					String currencyKey = result.currencyKey;
					long amountPurchased = result.amountPurchased;

					updateUserCredit(userKey, currencyKey, amountPurchased, userSession);
				}

				// OK once the request passes sanityCheck, whether or not a session was found.
				status = Response.Status.OK;
			}
		}

		return new Response(status, "", ""); // NOTE: Forbidden instead of NOT_FOUND
	}

	/**
	 * Returns isValid false at the first failed check: a missing parameter, a different game key,
	 * an unknown currency key, a signature mismatch or an unparsable amount. Example: amountEarned
	 * "abc" with a matching signature is reported and rejected at the parse step.
	 */
	private SanityCheckResult sanityCheck(Map<String, String> parms) {

		SanityCheckResult result = new SanityCheckResult();
		result.isValid = false;

		if (!(parms.containsKey("gameKey") &&
				parms.containsKey("userKey") &&
				parms.containsKey("currencyKey") &&
				parms.containsKey("amountEarned") &&
				parms.containsKey("timestamp") &&
				parms.containsKey("signature"))) {
			return result;
		}

		String gameKey = parms.get("gameKey");
		String userKey = parms.get("userKey");
		String currencyKey = parms.get("currencyKey");
		String amountPurchased = parms.get("amountEarned");
		String timestamp = parms.get("timestamp");
		String signature = parms.get("signature");

		if (!gameKey.equals(S.creditServerGameKey))
			return result;

		if (!(currencyKey.equals(S.gameCurrencyKey) ||
				currencyKey.equals(S.premiumCurrencyKey))) {
			return result;
		}

		// Rebuilt from the request's own game key, user key, currency key and timestamp with the
		// shared game secret, then compared with the sent signature.
		String expectedSignature = CreditUtils.generateSignature(
				gameKey, userKey, currencyKey, S.creditServerGameSecret, timestamp);

		// MessageDigest.isEqual compares the byte arrays in time that does not depend on where
		// they first differ; a null expected signature is rejected.
		if (expectedSignature == null || !MessageDigest.isEqual(
				signature.getBytes(Charset.forName("UTF-8")),
				expectedSignature.getBytes(Charset.forName("UTF-8")))) {
			return result;
		}

		try {
			result.amountPurchased = Long.parseLong(amountPurchased);
		} catch (NumberFormatException e) {
			Log.report("Unable to parse credit amount for " + userKey + " (" + currencyKey + ") " + amountPurchased, e);
			return result;
		}

		result.isValid = true;
		result.currencyKey = currencyKey;
		result.userKey = userKey;

		return result;
	}

	/**
	 * sanityCheck has already limited currencyKey to the two known keys, so anything but the game
	 * key means premium. The amount is not added as a delta: refresh puts the user in the cache,
	 * and the following sync writes the server's returned balance into the session if that entry
	 * is valid.
	 */
	private void updateUserCredit(String userKey, String currencyKey, long amountPurchased, Session session) {
		CreditEnums.CurrencyType currencyType;

		if (currencyKey.equals(S.gameCurrencyKey)) {
			currencyType = CreditEnums.CurrencyType.GameCurrency;
		} else {
			currencyType = CreditEnums.CurrencyType.PremiumCurrency;
		}

		try {
			CreditManager.get().refresh(userKey, currencyType);

			// since this involves a monetary transaction, we send a batch sync immediately!
			CreditManager.get().synchronizeCreditBatch(currencyType, true);

			if (currencyType == CreditEnums.CurrencyType.GameCurrency) {
				// The notification carries the purchased amount, not the new balance.
				session.sendNotification("GameCreditPurchased", Long.toString(amountPurchased));
			} else {
				session.sendNotification("PremiumCreditPurchased", Long.toString(amountPurchased));
			}
		} catch (InvalidCreditDeltaAmountException e) {
			Log.report("Unable to update credit for " +
					userKey + " (" + currencyKey + ")", e);
		} catch (NullUserKeyException e) {
			Log.report("Unable to update credit for " +
					userKey + " (" + currencyKey + ")", e);
		}
	}

	/**
	 * Holder for sanityCheck's outcome; the other fields are set only when isValid is true.
	 */
	private class SanityCheckResult {
		private boolean isValid = false;
		private String userKey = null;
		private String currencyKey = null;
		private long amountPurchased = 0;
	}
}
