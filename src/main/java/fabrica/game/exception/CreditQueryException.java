package fabrica.game.exception;

/**
 * Exception for errors while querying credits
 *
 */
public class CreditQueryException extends Exception {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public CreditQueryException(String msg) {
		super(msg);
	}
}
