/*
 * Checked exception raised when a balance is below the amount requested.
 */
package fabrica.game.session;

public class NotEnoughCreditsException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotEnoughCreditsException(String msg) {
		super(msg);
	}

}
