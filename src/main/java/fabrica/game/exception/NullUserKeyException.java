package fabrica.game.exception;

/**
 * Exception specific to that error userKey is null
 *
 */
public class NullUserKeyException extends Exception {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public NullUserKeyException(String msg) {
		super(msg);
	}
}
