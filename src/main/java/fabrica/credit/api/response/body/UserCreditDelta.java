package fabrica.credit.api.response.body;

/**
 * Credits one user earned and spent since the last sync. Sent with libGDX Json in the
 * userCreditDeltaBatch parameter, so the field names userKey, earnedCreditDelta and
 * spentCreditDelta go on the wire.
 */
public class UserCreditDelta {

	private String userKey;
	private long earnedCreditDelta;
	private long spentCreditDelta;

	public UserCreditDelta(String userKey) {
		this.userKey = userKey;
	}

	public String getUserKey() {
		return userKey;
	}

	public long getEarnedCreditDelta() {
		return earnedCreditDelta;
	}

	public void setEarnedCreditDelta(long earnedCreditDelta) {
		this.earnedCreditDelta = earnedCreditDelta;
	}

	public long getSpentCreditDelta() {
		return spentCreditDelta;
	}

	public void setSpentCreditDelta(long spentCreditDelta) {
		this.spentCreditDelta = spentCreditDelta;
	}

}
