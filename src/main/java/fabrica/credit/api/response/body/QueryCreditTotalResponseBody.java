/*
 * Carries the long total credit balance from a total query; unset, it stays zero.
 */
package fabrica.credit.api.response.body;

public class QueryCreditTotalResponseBody {

	private long totalCreditBalance;

	public long getTotalCreditBalance() {
		return totalCreditBalance;
	}

	public void setTotalCreditBalance(long totalCreditBalance) {
		this.totalCreditBalance = totalCreditBalance;
	}

}
