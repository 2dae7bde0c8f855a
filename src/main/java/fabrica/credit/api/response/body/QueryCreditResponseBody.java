/*
 * Carries one long credit balance read back from a credit query response.
 */
package fabrica.credit.api.response.body;

public class QueryCreditResponseBody {

	private long creditBalance;

	public long getCreditBalance() {
		return creditBalance;
	}

	public void setCreditBalance(long creditBalance) {
		this.creditBalance = creditBalance;
	}

}
