package fabrica.credit.api.response.body;

/**
 * One user's balance in a batch sync answer; isValid is false when the server refused the user's
 * delta.
 */
public class UserCreditBalance {

	private boolean isValid;
	private String userKey;
	private long creditBalance;

	public boolean getIsValid() {
		return isValid;
	}

	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public long getCreditBalance() {
		return creditBalance;
	}

	public void setCreditBalance(long creditBalance) {
		this.creditBalance = creditBalance;
	}

}
