package fabrica.game.exception;

/**
 * Exception for an invalid credit delta amount
 *
 */
public class InvalidCreditDeltaAmountException extends Exception {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public InvalidCreditDeltaAmountException(String msg) {
		super(msg);
	}
}
