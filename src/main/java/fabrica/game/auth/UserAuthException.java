package fabrica.game.auth;

/**
 * Raised when authentication failed for some reason.
 */
public class UserAuthException extends Exception {
	/**
	 * A fixed value keeps the serialized form of this Serializable exception stable.
	 */
	private static final long serialVersionUID = 1L;

	public UserAuthException(String message) {
		super(message);
	}
}
